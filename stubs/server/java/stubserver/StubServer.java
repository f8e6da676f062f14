/*
 * Stand-in for the app's back-end server, which can't be had. A small HTTP server on the JDK's
 * com.sun.net.httpserver: state in memory (Store), seed data from the files in stubs/server/data.
 * Every app call is <requestUrl>admin/interData/mobileClient/<name>; each Api class registers the
 * names it answers. /files/<path> serves the seed's images and files and what was uploaded.
 */
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int DEFAULT_PORT = 8089;
    public static final String PREFIX = "/admin/interData/mobileClient/";

    private static StubServer running;

    private final HttpServer http;
    private final Store store;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    private final Gson gson = new Gson();

    /** One call of the app: its parameters (query, form or multipart fields) and uploaded files. */
    public static class Call {
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public final List<Upload> files = new ArrayList<Upload>();

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A file part of a multipart call. */
    public static class Upload {
        public final String name;
        public final String fileName;
        public final byte[] data;

        Upload(String name, String fileName, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** Answers one path: a String goes back as plain text, anything else as JSON. */
    public interface Route {
        Object answer(Call call) throws Exception;
    }

    public StubServer(int port, File dataDir) throws IOException {
        store = new Store(dataDir, "http://127.0.0.1:" + port + "/files/");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        AccountApi.register(this);
        NewsApi.register(this);
        CaseApi.register(this);
        MapApi.register(this);
        ReportApi.register(this);
        InspectorApi.register(this);
        SyncApi.register(this);
    }

    /** The answer frame of the app's Request calls: {success, hadError, allCount, resultObj}. */
    public static Map<String, Object> result(boolean success, int allCount, Object resultObj) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("success", success);
        answer.put("hadError", false);
        answer.put("allCount", allCount);
        answer.put("resultObj", resultObj);
        return answer;
    }

    public Store getStore() {
        return store;
    }

    public void route(String name, Route route) {
        routes.put(name, route);
    }

    public void start() {
        http.start();
        log("stand-in server on http://127.0.0.1:" + http.getAddress().getPort() + "/ data " + store.dataDir);
    }

    /** The server of this JVM, started on the default port at the first call (tests and the launcher run). */
    public static synchronized StubServer startOnce() throws IOException {
        if (running == null) {
            running = new StubServer(DEFAULT_PORT, new File(System.getProperty("stubserver.data", "stubs/server/data")));
            running.start();
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new StubServer(port, new File(System.getProperty("stubserver.data", "stubs/server/data"))).start();
    }

    static void log(String text) {
        System.out.println("[stubserver] " + text);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File f = store.file(path.substring("/files/".length()));
                if (f == null) {
                    reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
                }
                return;
            }
            String name = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
            Route route = routes.get(name);
            if (route == null) {
                reply(ex, 404, "text/plain", ("unknown path " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = read(ex);
            Object answer;
            synchronized (store) {
                answer = route.answer(call);
            }
            log(ex.getRequestMethod() + " " + name + " " + call.params.keySet());
            if (answer instanceof String) {
                reply(ex, 200, "text/html;charset=UTF-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                reply(ex, 200, "application/json;charset=UTF-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".xml")) return "text/xml;charset=UTF-8";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*"); // the map page (a file:// page) asks the map service
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Call read(HttpExchange ex) throws IOException {
        Call call = new Call();
        parseForm(ex.getRequestURI().getRawQuery(), call.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim(), call);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // the CRLF before the delimiter
            byte[] data = new byte[Math.max(0, dataEnd - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    call.files.add(new Upload(name, fileName, data));
                } else {
                    call.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int i = headers.indexOf(marker);
        if (i < 0) {
            marker = ";" + key + "=\"";
            i = headers.indexOf(marker);
        }
        if (i < 0) {
            return null;
        }
        int from = i + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
