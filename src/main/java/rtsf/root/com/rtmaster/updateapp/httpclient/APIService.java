/*
 * Retrofit interface with one POST that sends a multipart body to the upload path and returns the
 * reply as a String.
 */
package rtsf.root.com.rtmaster.updateapp.httpclient;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface APIService {

    @POST("/index.php?s=/mobile/index/uploadFile")
    Call<String> uploadFileWithRequestBody(@Body MultipartBody requestBody);

}
