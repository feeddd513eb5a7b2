// Stand-in for the organisation's iMobile server (the app's <apiendpoint>/api/v1/ and the files it links).
// Serves a content folder and stores what the app posts into that folder, so a later GET shows it.
//
// Rules:
//  - GET <path> (with or without the /api/v1/ prefix) answers the file <contentDir>/<path>; a folder
//    answers with its index.json. A file without extension is JSON (HTML when it starts with '<').
//    "${server}" in text files is replaced by this server's base URL.
//    accounts.json (the login credentials) is never served.
//  - Every answer carries an ETag (hash of the bytes); If-None-Match with the same ETag gets 304.
//  - POST users/login (email, password; checked against accounts.json) -> the user JSON the app stores.
//  - POST users/<id>/pushnotifications/android (auth_token, token, uuid) -> kept in that file (one per uuid).
//  - POST .../comments (comment[content]) -> the new comment, appended to the comments list at that path.
//  - POST votes/<type>/<id>/add|remove -> updates the count in votes/<type>/<id>.
//  - POST multipart/form-data to any other path (the contact form) -> fields kept in the list at that
//    path, files under <path>_files/<n>/.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class AppServer {

    private final File contentDir;
    private final int port;
    private HttpServer server;

    public AppServer(File contentDir, int port) {
        this.contentDir = contentDir;
        this.port = port;
    }

    public File getContentDir() {
        return contentDir;
    }

    public String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // Standalone: java stubs.server.AppServer <contentDir> <port>
    public static void main(String[] args) throws IOException {
        File dir = new File(args.length > 0 ? args[0] : "stubs/content");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        AppServer s = new AppServer(dir, port);
        s.start();
        System.out.println("iMobile stand-in server on " + s.baseUrl() + "/api/v1/ serving " + dir.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/v1")) path = path.substring("/api/v1".length());
            path = path.replaceAll("^/+|/+$", "");
            if (path.contains("..")) {
                send(ex, 403, "");
                return;
            }
            if (ex.getRequestMethod().equals("POST")) {
                synchronized (this) {
                    post(ex, path);
                }
            } else {
                get(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- GET ----

    private void get(HttpExchange ex, String path) throws Exception {
        File f = new File(contentDir, path);
        if (f.isDirectory()) f = new File(f, "index.json");
        if (!f.isFile() || path.equals("accounts.json")) {
            send(ex, 404, "");
            return;
        }
        byte[] body;
        synchronized (this) {
            body = Files.readAllBytes(f.toPath());
        }
        String type = contentType(f.getName(), body);
        if (type.startsWith("text/") || type.startsWith("application/json") || type.startsWith("application/javascript"))
            body = new String(body, StandardCharsets.UTF_8).replace("${server}", baseUrl()).getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + hash(body) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // By extension; a feed without one is JSON, or HTML when it starts with '<' (the ads pages).
    private static String contentType(String name, byte[] body) {
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase()
                : body.length > 0 && body[0] == '<' ? "html" : "json";
        switch (ext) {
            case "html": case "htm": return "text/html; charset=utf-8";
            case "txt": return "text/plain; charset=utf-8";
            case "css": return "text/css; charset=utf-8";
            case "js": return "application/javascript; charset=utf-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "gif": return "image/gif";
            case "pdf": return "application/pdf";
            case "zip": return "application/zip";
            case "json": return "application/json; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    private static String hash(byte[] body) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    // ---- POST ----

    private void post(HttpExchange ex, String path) throws Exception {
        byte[] raw = readAll(ex.getRequestBody());
        String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ctype.startsWith("multipart/form-data") && !path.endsWith("comments")) {
            postForm(ex, path, raw, ctype);
            return;
        }
        Map<String, String> fields = fields(ex, raw);
        String[] p = path.split("/");

        if (path.equals("users/login")) {
            login(ex, fields);
        } else if (p.length == 4 && p[0].equals("users") && p[2].equals("pushnotifications") && p[3].equals("android")) {
            File f = new File(contentDir, path);
            JSONArray list = readArray(f);
            JSONArray kept = new JSONArray();
            for (int i = 0; i < list.length(); i++)
                if (!list.getJSONObject(i).optString("uuid").equals(fields.get("uuid"))) kept.put(list.get(i));
            JSONObject reg = new JSONObject(fields);
            reg.put("registered_at", now());
            kept.put(reg);
            write(f, kept.toString(2));
            sendJson(ex, 200, reg.toString());
        } else if (p[p.length - 1].equals("comments")) {
            String content = fields.get("comment[content]");
            if (content == null || content.isEmpty()) {
                sendJson(ex, 422, "{\"error\":\"comment[content] is empty\"}");
                return;
            }
            File f = new File(contentDir, path);
            JSONArray list = readArray(f);
            JSONObject c = new JSONObject();
            c.put("id", nextId(list));
            c.put("content", content);
            c.put("created_at", now());
            list.put(c);
            write(f, list.toString(2));
            sendJson(ex, 201, c.toString());
        } else if (p.length == 4 && p[0].equals("votes") && (p[3].equals("add") || p[3].equals("remove"))) {
            File f = new File(contentDir, "votes/" + p[1] + "/" + p[2]);
            JSONObject v = f.isFile() ? new JSONObject(read(f)) : new JSONObject().put("votes", 0);
            v.put("votes", Math.max(0, v.getInt("votes") + (p[3].equals("add") ? 1 : -1)));
            write(f, v.toString());
            sendJson(ex, 200, v.toString());
        } else {
            send(ex, 404, "");
        }
    }

    // The login answer: the account (without its password) and a new auth_token, kept in accounts.json.
    private void login(HttpExchange ex, Map<String, String> fields) throws Exception {
        File f = new File(contentDir, "accounts.json");
        JSONArray accounts = readArray(f);
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (a.optString("email").equalsIgnoreCase(String.valueOf(fields.get("email")))
                    && a.optString("password").equals(fields.get("password"))) {
                a.put("auth_token", UUID.randomUUID().toString().replace("-", ""));
                write(f, accounts.toString(2));
                JSONObject user = new JSONObject(a.toString());
                user.remove("password");
                sendJson(ex, 200, user.toString().replace("${server}", baseUrl()));
                return;
            }
        }
        sendJson(ex, 401, "{\"error\":\"invalid email or password\"}");
    }

    // Contact form: text parts become fields of a new entry, file parts are saved beside it.
    private void postForm(HttpExchange ex, String path, byte[] raw, String ctype) throws Exception {
        // the boundary comes in the Content-Type header
        java.util.regex.Matcher b = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
        if (!b.find()) {
            sendJson(ex, 400, "{\"error\":\"multipart without boundary\"}");
            return;
        }
        String boundary = b.group(1);
        File listFile = new File(contentDir, path);
        JSONArray list = readArray(listFile);
        int id = nextId(list);
        JSONObject entry = new JSONObject();
        entry.put("id", id);
        entry.put("received_at", now());
        JSONObject files = new JSONObject();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 2 <= raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            int next = indexOf(raw, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the boundary
            String name = attr(head, "name");
            String filename = attr(head, "filename");
            int bodyStart = headEnd + 4;
            if (filename != null) {
                String rel = path + "_files/" + id + "/" + new File(filename).getName();
                File out = new File(contentDir, rel);
                out.getParentFile().mkdirs();
                Files.write(out.toPath(), java.util.Arrays.copyOfRange(raw, bodyStart, Math.max(bodyStart, end)));
                files.put(name, "${server}/" + rel);
            } else if (name != null) {
                entry.put(name, new String(raw, bodyStart, Math.max(0, end - bodyStart), StandardCharsets.UTF_8));
            }
            pos = next;
        }
        entry.put("files", files);
        list.put(entry);
        write(listFile, list.toString(2));
        sendJson(ex, 201, entry.toString().replace("${server}", baseUrl()));
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // Form fields from the query string and an urlencoded body.
    private static Map<String, String> fields(HttpExchange ex, byte[] raw) {
        Map<String, String> m = new LinkedHashMap<>();
        parseUrlEncoded(ex.getRequestURI().getRawQuery(), m);
        parseUrlEncoded(new String(raw, StandardCharsets.UTF_8).trim(), m);
        return m;
    }

    private static void parseUrlEncoded(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i);
            String v = i < 0 ? "" : kv.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---- helpers ----

    private static int nextId(JSONArray list) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.optJSONObject(i);
            if (o != null) max = Math.max(max, o.optInt("id"));
        }
        return max + 1;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date());
    }

    private static JSONArray readArray(File f) throws IOException, JSONException {
        return f.isFile() ? new JSONArray(read(f)) : new JSONArray();
    }

    private static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    private static void write(File f, String s) throws IOException {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int code, String body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, body);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
