// Stand-in for the app's own servers, which cannot be had here: z.appserver.example/admin.php?s=<path>
// (and the same scheme on api.example for tracking and update.example for versions), the agreement
// page on protocol.example, and the message and FAQ server at ListViewPage.MessageUrl. One HTTP server
// on 127.0.0.1 answers every host alike; the app reaches it through the JVM's http.proxyHost and
// http.proxyPort, which make each request carry its full URL.
package appserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppServer {

    /** 服务器给出的文件地址都在这个主机下 */
    static final String BASE = "http://z.appserver.example";

    private final HttpServer server;
    private final Store store = new Store();

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** port 为 0 时用一个空闲端口; 每次启动都从 seed.json 重新载入状态 */
    public static AppServer start(int port) {
        try {
            return new AppServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** 最近一次发给该手机号、尚未用掉的验证码 (用户收到的短信) */
    public String smsCode(String mobile) {
        return store.smsCode(mobile);
    }

    /** 服务器现在的状态 (seed.json 的结构, 加上各次调用记下的字段), 测试用它看服务器记下了什么 */
    public JsonObject state() {
        return store.state;
    }

    public static void main(String[] args) {
        AppServer app = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("appserver listening on 127.0.0.1:" + app.port()
                + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + app.port() + ")");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Map<String, String> p = form(uri.getRawQuery());
            String route = p.containsKey("s") ? p.remove("s") : uri.getPath();
            Store.Upload file = body(ex, p);
            String lower = route.toLowerCase(Locale.ROOT);
            if (lower.startsWith("/mobile/") || lower.startsWith("/admin/")) {
                json(ex, store.mobile(lower, p, file));
            } else if (lower.startsWith("/api/")) {
                json(ex, store.messageServer(lower, p));
            } else {
                file(ex, route, lower);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void file(HttpExchange ex, String route, String lower) throws IOException {
        String name = route.substring(route.lastIndexOf('/') + 1);
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (lower.equals("/desktop/notice_agreement.html")) {
            send(ex, 200, "text/html; charset=utf-8", agreement().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (lower.startsWith("/pictures/") && store.state.getAsJsonObject("pictures").has(name)) {
            send(ex, 200, ext.equals("png") ? "image/png" : "image/jpeg",
                    Pictures.picture(store.state.getAsJsonObject("pictures").getAsJsonObject(name), ext));
            return;
        }
        if (lower.startsWith("/uploads/")) {
            Store.Upload u = store.uploads.get(name.contains(".") ? name.substring(0, name.indexOf('.')) : name);
            if (u != null) {
                send(ex, 200, u.type, u.bytes);
                return;
            }
        }
        if (lower.startsWith("/qrcode/")) {
            String[] parts = lower.split("/");
            String text = parts.length == 4 ? store.qrText(parts[2], name.replace(".png", "")) : null;
            if (text != null) {
                send(ex, 200, "image/png", Pictures.qr(text));
                return;
            }
        }
        if (lower.startsWith("/download/")) {
            JsonObject version = store.versionByUrl(route.substring(1));
            if (version != null) {
                send(ex, 200, "application/vnd.android.package-archive", Pictures.apk(version));
                return;
            }
        }
        send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + route).getBytes(StandardCharsets.UTF_8));
    }

    private String agreement() {
        JsonObject a = store.state.getAsJsonObject("agreement");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>")
                .append(escape(Store.str(a, "title"))).append("</title></head><body><h2>")
                .append(escape(Store.str(a, "title"))).append("</h2>");
        for (JsonElement e : a.getAsJsonArray("sections")) {
            html.append("<h4>").append(escape(Store.str(e.getAsJsonObject(), "heading"))).append("</h4><p>")
                    .append(escape(Store.str(e.getAsJsonObject(), "text"))).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** 读表单或 multipart 请求体, 字段放进 p; 返回其中的文件 (没有时为 null) */
    private static Store.Upload body(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return null;
        }
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!type.toLowerCase(Locale.ROOT).startsWith("multipart/") || !boundary.find()) {
            p.putAll(form(new String(body, StandardCharsets.UTF_8)));
            return null;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Store.Upload file = null;
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = group(headers, "[; ]name=\"([^\"]*)\"");
            String filename = group(headers, "filename=\"([^\"]*)\"");
            if (filename == null) {
                p.put(name, new String(content, StandardCharsets.UTF_8));
            } else if ("file".equals(name)) {
                file = new Store.Upload();
                file.bytes = content;
                String partType = group(headers, "(?i)content-type:\\s*([^\\r\\n;]+)");
                file.type = partType == null ? "application/octet-stream" : partType.trim();
                file.ext = file.type.equals("image/jpeg") ? "jpg" : file.type.equals("image/png") ? "png"
                        : file.type.equals("video/mp4") ? "mp4"
                        : filename.contains(".") ? filename.substring(filename.lastIndexOf('.') + 1) : "bin";
            }
            pos = next;
        }
        return file;
    }

    private static String group(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** k=v&k=v, 能解码的按 UTF-8 解码 (HttpGetClient 不编码, 原样也收) */
    private static Map<String, String> form(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return p;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(decode(k), decode(v));
        }
        return p;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** JSON 回复; 非 ASCII 字符写成 \\uXXXX, 客户端用什么字符集读都不会乱码 */
    private static void json(HttpExchange ex, JsonObject reply) throws IOException {
        String text = new GsonBuilder().serializeNulls().disableHtmlEscaping().create().toJson(reply);
        StringBuilder b = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            b.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        send(ex, 200, "application/json; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
