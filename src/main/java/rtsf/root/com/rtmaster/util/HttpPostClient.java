/*
 * Runs one POST for each execute. doInBackground sends params[0] either as a URL-encoded form or,
 * once a bitmap has been added, as a multipart upload through HttpFilePostClient, and returns the
 * response text, or "-1" on any exception. onPostExecute, on the UI thread, checks the JSON
 * status: 3 shows one non-cancelable dialog with msg and closes all activities when confirmed, 2
 * closes them at once, and anything else, including text that is not JSON, goes to taskResult. The
 * static builder is shared by every instance, so overlapping status-3 replies show only one
 * dialog.
 */
package rtsf.root.com.rtmaster.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rtsf.root.com.rtmaster.listen.AsyncTaskResult;

/**
 * 在后台POST到服务器（表单，或addFile之后的multipart上传），在UI线程把返回的原文交给taskResult；
 * 失败时返回"-1"
 */
public class HttpPostClient extends AsyncTask<HashMap, Integer, String> {
    /** 服务器地址，后面接方法路径，如 "/mobile/user/login" */
    public static String requestURL = "http://z.appserver.example/admin.php?s=";
    /** serverType 100：消息/常见问题服务器 */
    private static final int MESSAGE_SERVER = 100;
    /**
     * Timeouts in milliseconds, also used by HttpFilePostClient.
     */
    static final int CONNECT_TIME_OUT = 15000;
    static final int READ_TIME_OUT = 30000;
    private String TAG = "httpPost";
    private String url;
    private AsyncTaskResult taskResult;
    private HashMap<String, Bitmap> files = new HashMap<>();
    public static AlertDialog.Builder builder;
    public static Boolean alertLock = false;

    public HttpPostClient(Context context, String methodName, AsyncTaskResult taskResult) {
        // context is not kept; the URL is requestURL with methodName appended, e.g. requestURL +
        // "/mobile/user/login".
        this.url = requestURL + methodName;
        this.taskResult = taskResult;
    }

    public HttpPostClient(Context context, String methodName, int serverType, AsyncTaskResult taskResult) {
        // serverType 100 selects ListViewPage.MessageUrl with a "/" separator; any other value
        // falls back to requestURL.
        this.url = serverType == MESSAGE_SERVER ? ListViewPage.MessageUrl + "/" + methodName : requestURL + methodName;
        this.taskResult = taskResult;
    }

    /**
     * 添加文件，上传的是 "file"
     */
    public void addFile(String fileName, Bitmap filebm) {
        files.put(fileName, filebm);
    }

    @Override
    protected String doInBackground(HashMap... params) {
        // Only params[0] is used; any further maps passed to execute are ignored.
        Log.i(TAG + "--->" + url, String.valueOf(params[0]));
        try {
            InputStream result;
            if (!files.isEmpty()) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Only the bitmap under key "file" is compressed, as JPEG at quality 30, trading
                // image quality for upload size.
                files.get("file").compress(Bitmap.CompressFormat.JPEG, 30, baos);
                result = HttpFilePostClient.uploadFile(params[0], new ByteArrayInputStream(baos.toByteArray()), url);
            } else {
                result = post(params[0]);
            }
            return read(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; "-1" is not JSON, so onPostExecute passes it straight
        // to the callback.
        return "-1";
    }

    /**
     * 表单POST，值用String.valueOf转换，null的值不发送
     */
    private InputStream post(Map<?, ?> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("&");
            }
            // Keys and values are both URL-encoded, e.g. {name: "a b", id: 5} becomes
            // "name=a+b&id=5", in the map's iteration order.
            sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append("=")
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIME_OUT);
        conn.setReadTimeout(READ_TIME_OUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        return conn.getInputStream();
    }

    /**
     * Reads to the end, closes the stream and decodes the bytes as UTF-8.
     */
    static String read(InputStream inputStream) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] data = new byte[1024];
        int len;
        while ((len = inputStream.read(data)) != -1) {
            baos.write(data, 0, len);
        }
        inputStream.close();
        return new String(baos.toByteArray(), "UTF-8");
    }

    @Override
    protected void onPostExecute(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            //返回3：弹窗提示，确认后退出程序
            if (status == 3) {
                // builder stays set until the dialog's button clears it, so further status-3
                // replies return here without a second dialog.
                if (builder == null) {
                    synchronized (alertLock) {
                        if (builder == null) {
                            // 弹在最上面的页面上
                            builder = new AlertDialog.Builder(ActivityCache.getActivity());
                            builder.setMessage(jsonObject.getString("msg")).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes every tracked activity, then allows a later status-3
                                    // reply to show a new dialog.
                                    ActivityCache.finishAll();
                                    builder = null;
                                }
                            }).setCancelable(false);
                            builder.show();
                        }
                    }
                }
                // Status 3 and 2 never reach taskResult.
                return;
                //返回2：直接退出程序
            } else if (status == 2) {
                ActivityCache.finishAll();
                return;
            }
        } catch (Exception e) {
            // 不是JSON（如"-1"）时原样交给回调
        }
        // Reached for any other status, and for a result that is not JSON or has no int "status".
        Log.i(TAG + "--->" + url, result);
        // With a null callback the result is only logged.
        if (taskResult != null) {
            taskResult.httpServiceResult(result);
        }
    }
}
