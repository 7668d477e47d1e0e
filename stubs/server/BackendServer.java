/*
 * Every request goes through one context whose handler routes by path; any exception there becomes
 * a 500 whose body is the exception's text, and the exchange is closed in every case. The data
 * files are parsed again on each request, so edits take effect without a restart, and a missing
 * data file makes that request fail with a 500. Matching compares each "match" value, taken as a
 * string, with the parameter of the same key, so a record without "match" answers every request.
 * GetNewVersion is routed on its path only, whatever the method.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend (R.string.base_url), for this machine only.
 * Answers from the editable files under its folder (default "stubs/server"), read on every request:
 * <ul>
 * <li>GET  MobileApp/AppVersion/GetNewVersion?... and POST Scrum/Product/CheckUpdate (JSON body):
 * the first record of data/versions.json whose "match" entries all equal the request's query
 * parameters or body values, without its "match"; {} when none matches.</li>
 * <li>GET  MobileApp/AppBanner/GetPics?...: a JSON list of the records of data/banners.json whose
 * "match" entries all equal the query parameters.</li>
 * <li>GET  files/...: files/ as is; files/NAME.zip, when there is no such file but a folder
 * files/NAME/, is that folder's content zipped on the fly.</li>
 * <li>GET  app/download: data/app-download.html.</li>
 * </ul>
 * A FilePath that does not start with "http" is answered as a URL on this server.
 * Start: {@code main [port [folder]]}, or -Dbackend.port / -Dbackend.dir; port 8090 by default.
 */
public class BackendServer {
    private static final Gson GSON = new Gson();

    private final File dir;

    private BackendServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8090"));
        File dir = new File(args.length > 1 ? args[1] : System.getProperty("backend.dir", "stubs/server"));
        start(port, dir);
        System.out.println("backend stand-in on http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }

    /**
     * Starts listening on 127.0.0.1:port; stop it with {@code server.stop(0)}.
     */
    public static HttpServer start(int port, File dir) throws IOException {
        final BackendServer backend = new BackendServer(dir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                backend.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        System.out.println("backend: " + method + " " + exchange.getRequestURI());

        if (path.equals("/MobileApp/AppVersion/GetNewVersion")) {
            sendJson(exchange, pick(readArray("versions.json"), query, exchange));
        } else if (path.equals("/Scrum/Product/CheckUpdate") && method.equals("POST")) {
            sendJson(exchange, pick(readArray("versions.json"), parseBody(exchange), exchange));
        } else if (path.equals("/MobileApp/AppBanner/GetPics")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : readArray("banners.json")) {
                if (matches(e.getAsJsonObject(), query)) {
                    list.add(answer(e.getAsJsonObject(), exchange));
                }
            }
            sendJson(exchange, list);
        } else if (path.equals("/app/download")) {
            sendFile(exchange, new File(dir, "data/app-download.html"), "text/html; charset=utf-8");
        } else if (path.startsWith("/files/")) {
            serveFile(exchange, path.substring("/files/".length()));
        } else {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** First record that matches, or {} */
    private JsonObject pick(JsonArray records, Map<String, String> params, HttpExchange exchange) {
        for (JsonElement e : records) {
            if (matches(e.getAsJsonObject(), params)) {
                return answer(e.getAsJsonObject(), exchange);
            }
        }
        return new JsonObject();
    }

    private static boolean matches(JsonObject record, Map<String, String> params) {
        JsonObject match = record.getAsJsonObject("match");
        if (match == null) {
            return true;
        }
        for (Map.Entry<String, JsonElement> m : match.entrySet()) {
            if (!m.getValue().getAsString().equals(params.get(m.getKey()))) {
                return false;
            }
        }
        return true;
    }

    /** The record without "match", with a relative FilePath made absolute */
    private static JsonObject answer(JsonObject record, HttpExchange exchange) {
        JsonObject copy = record.deepCopy();
        copy.remove("match");
        JsonElement filePath = copy.get("FilePath");
        if (filePath != null && filePath.isJsonPrimitive() && !filePath.getAsString().startsWith("http")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + exchange.getLocalAddress().getPort();
            }
            copy.addProperty("FilePath", "http://" + host + "/" + filePath.getAsString());
        }
        return copy;
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(dir, "files/" + name);
        if (file.isFile()) {
            sendFile(exchange, file, contentType(name));
            return;
        }
        // For files/NAME.zip with a folder files/NAME/, the zip is built in memory before any
        // header is sent. Its entry names are relative to that folder, and folder entries end in
        // "/".
        File folder = new File(dir, "files/" + name.replaceAll("\\.zip$", ""));
        if (name.endsWith(".zip") && folder.isDirectory()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(bytes);
            addToZip(zip, folder, "");
            zip.close();
            send(exchange, 200, "application/zip", bytes.toByteArray());
            return;
        }
        send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + child.getName() + "/"));
                zip.closeEntry();
                addToZip(zip, child, prefix + child.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private JsonArray readArray(String name) throws IOException {
        String text = new String(Files.readAllBytes(new File(dir, "data/" + name).toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonArray();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    private static Map<String, String> parseBody(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<>();
        String text = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (text.trim().isEmpty()) {
            return map;
        }
        JsonElement body = JsonParser.parseString(text);
        if (body.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : body.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        if (lower.endsWith(".zip")) return "application/zip";
        if (lower.endsWith(".html")) return "text/html; charset=utf-8";
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
        if (!file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
