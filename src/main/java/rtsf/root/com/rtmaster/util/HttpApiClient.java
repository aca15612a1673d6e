/*
 * Posts a parameter map, plus an optional JPEG of one bitmap, to server plus methodName in the
 * background through HttpFilePostClient.uploadFile, and reads the whole reply into a String. On
 * the UI thread the reply's "status" is checked. Status 3 shows one non-cancelable dialog that
 * finishes every cached activity when confirmed, and status 2 finishes them at once; neither
 * reaches the callback. Any other reply, including "-1" or text that is not JSON, goes to
 * taskResult. The static builder and alertLock are shared by all instances.
 */
package rtsf.root.com.rtmaster.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.activity.HomeActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;

public class HttpApiClient extends AsyncTask<HashMap, Integer, String> {
    private String TAG = this.getClass().getSimpleName();
    private String requestURL;
    private rtsf.root.com.rtmaster.listen.AsyncTaskResult taskResult;
    private String methodName = null;
    private HashMap<String, Bitmap> files = new HashMap<>();
    /**
     * Static and shared by all instances; non-null while a status-3 dialog is showing.
     */
    public static AlertDialog.Builder builder;
    public static Boolean alertLock = false;

    /**
     * server is the base URL; requests go to server followed by methodName.
     */
    public HttpApiClient(String methodName, String server, rtsf.root.com.rtmaster.listen.AsyncTaskResult taskResult) {
        this.requestURL = server;
        this.methodName = methodName;
        this.taskResult = taskResult;
    }

    /**
     * 添加文件
     */
    public void addFile(String fileName, Bitmap filebm) {
        // Only the entry keyed "file" is read when uploading.
        files.put(fileName, filebm);
    }

    @Override
    protected String doInBackground(HashMap... params) {

        //若参数里面有要上传的大图，则转字节流
        ByteArrayInputStream is = null;
        Log.i(TAG + "--->" + requestURL + methodName, params[0].toString());
        try {
            if (files != null && !files.isEmpty()) {

                // If files holds entries but none keyed "file", get returns null, compress throws,
                // and the catch returns "-1".
                Bitmap file = files.get("file");
                //转换到流
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 30 on Bitmap.compress's 0–100 scale.
                file.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                is = parse(baos);
            }
            //发送请求
            InputStream result = HttpFilePostClient.uploadFile(params[0], is, requestURL + methodName);
            //处理返回结果
            return dealResponseResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "-1";
    }

    /**
     * 把ByteArrayOutputStream 转 ByteArrayInputStream
     */
    public ByteArrayInputStream parse(OutputStream out) throws Exception {
        ByteArrayOutputStream baos = (ByteArrayOutputStream) out;
        return new ByteArrayInputStream(baos.toByteArray());
    }


    /**
     * Reads in 1024-byte chunks until read returns -1. On an IOException it keeps the bytes read
     * so far and decodes them with the platform default charset. HttpGetClient also uses this.
     */
    public static String dealResponseResult(InputStream inputStream) {
        String resultData = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len = 0;
        try {
            while ((len = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, len);
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        resultData = new String(byteArrayOutputStream.toByteArray());

        return resultData;
    }

    @Override
    protected void onPostExecute(String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            //返回3：弹窗提示，确认后退出程序
            if (status == 3) {
                // Double-checked on the static builder so that concurrent status-3 replies show
                // only one dialog; the dialog cannot be cancelled, so it ends only when confirmed,
                // which clears the builder.
                if (builder == null) {
                    synchronized (alertLock) {
                        if (builder == null) {
                            Log.i("httpPost", "创建 builder");
                            // The dialog is built on the cached HomeActivity instance.
                            BaseActivity activity = ActivityCache.getActivityByName(HomeActivity.class.getSimpleName());
                            builder = new AlertDialog.Builder(activity);
                            Log.i(TAG, "onPostExecute: httpapiclient" + jsonObject.getString("msg"));
                            builder.setMessage(jsonObject.getString("msg")).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCache.finishAll();
                                    builder = null;
                                }
                            }).setCancelable(false);
                            builder.create();
                            builder.show();
                        }
                    }
                }
                return;
                //返回2：直接退出程序
            } else if (status == 2) {
                // Status 2 closes everything without a message, and the callback is not called.
                ActivityCache.finishAll();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached for any other status, a missing field or a body that is not JSON.
        Log.i(TAG + "--->" + methodName, result.toString());
        if (taskResult != null) {
            taskResult.httpServiceResult(result);
        }

    }
}
