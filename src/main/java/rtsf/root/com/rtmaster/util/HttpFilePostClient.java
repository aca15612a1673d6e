/*
 * Builds a whole multipart/form-data body in memory: one part for each non-null param, then
 * optionally the image stream as part "file". It then POSTs the body with a fixed length and the
 * timeouts from HttpPostClient. The caller gets the raw response stream and must read and close
 * it, as HttpPostClient.read does.
 */
package rtsf.root.com.rtmaster.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data上传：params是文本字段（null的值不发送），file是图片（字段 "file"，image/jpeg）
 */
public class HttpFilePostClient {
    private static final String LINE_END = "\r\n";

    /**
     * 返回服务器的响应流
     */
    public static InputStream uploadFile(HashMap<?, ?> params, InputStream file, String requestURL) throws IOException {
        // A fresh random boundary is used on each call; each part starts with "--boundary", and
        // "--boundary--" ends the body.
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            // Keys and values go in through string concatenation, unescaped, then encoded as
            // UTF-8.
            write(body, "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END
                    + entry.getValue() + LINE_END);
        }
        if (file != null) {
            write(body, "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"file.jpg\"" + LINE_END
                    + "Content-Type: image/jpeg" + LINE_END + LINE_END);
            byte[] buffer = new byte[1024];
            int len;
            // The stream is read to the end and closed here, so the caller cannot reuse it.
            while ((len = file.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            file.close();
            write(body, LINE_END);
        }
        write(body, "--" + boundary + "--" + LINE_END);

        HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
        conn.setConnectTimeout(HttpPostClient.CONNECT_TIME_OUT);
        conn.setReadTimeout(HttpPostClient.READ_TIME_OUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Fixed-length mode sends a Content-Length of exactly body.size() bytes, which must match
        // what writeTo sends.
        conn.setFixedLengthStreamingMode(body.size());
        OutputStream out = conn.getOutputStream();
        body.writeTo(out);
        out.close();
        // getInputStream throws an IOException for an HTTP status of 400 or above, so only
        // successful responses are returned.
        return conn.getInputStream();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
