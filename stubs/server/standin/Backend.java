package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend servers: a small HTTP server (JDK only) on loopback that answers
 * the URLs the app calls, computed from the seeded data in stubs/server/seed/*.json (each file's
 * top-level entries joined into one object) and from what the app sends it. Each area of the app
 * registers its routes in its own class, listed in {@link #ROUTES}, and seeds its own file.
 * Started by the tests that need it and by the start command; one per JVM, on the port of the
 * backend URL in src/main/assets/settings.properties.
 */
public class Backend {
    /** The areas whose routes this server answers. */
    private static final String[] ROUTES = {
            "standin.AccountApi",
            "standin.AttendanceApi",
            "standin.FileApi",
            "standin.HomeworkApi",
            "standin.PageApi",
            "standin.SchoolApi",
            "standin.SnsApi",
            "standin.UserApi",
            "standin.ClassResApi",
            "standin.SnsMeApi",
            "standin.OpenClassApi",
    };

    private static final String KEY = "standin.backend.server";
    private static Backend running;

    /** The seeded data, changed by what the app sends. */
    public JsonObject data;
    /** Every request received since the last {@link #reset()}. */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    private final List<Object[]> routes = new ArrayList<>();
    private final HttpServer server;

    /** One answer: a JsonElement (sent as JSON), a String, a byte[] or a File; null gives 404. */
    public interface Handler {
        Object answer(Call call, Matcher path) throws Exception;
    }

    /** One request as the server received it. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public byte[] body;
        public Map<String, List<String>> headers;

        public String query(String name) {
            return query.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            return new JsonParser().parse(text()).getAsJsonObject();
        }

        /** The server's address as the app asked for it, ending in "/". */
        public String base() {
            return "http://" + headers.get("Host").get(0) + "/";
        }
    }

    /** Starts the server once per class loader (a server left by another one is stopped) and resets its data. */
    public static synchronized Backend start() {
        if (running == null || System.getProperties().get(KEY) != running.server) {
            waitForPort();
            Object old = System.getProperties().get(KEY);
            if (old instanceof HttpServer) {
                ((HttpServer) old).stop(0);
            }
            running = new Backend(port());
            System.getProperties().put(KEY, running.server);
        }
        running.reset();
        return running;
    }

    /** Test runs of several checkouts on one machine take the port in turn: the lock lasts until the JVM ends. */
    private static void waitForPort() {
        if (System.getProperties().get(KEY + ".lock") == null) {
            try {
                java.nio.channels.FileChannel lock = java.nio.channels.FileChannel.open(
                        new File(System.getProperty("java.io.tmpdir"), "standin-backend-" + port() + ".lock").toPath(),
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE);
                lock.lock();
                System.getProperties().put(KEY + ".lock", lock);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static int port() {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/settings.properties")) {
            p.load(in);
            return URI.create(p.getProperty("backend.url")).getPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Backend(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            for (String area : ROUTES) {
                Class.forName(area).getMethod("register", Backend.class).invoke(null, this);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Seeded data back, calls forgotten. */
    public synchronized void reset() {
        data = new JsonObject();
        File[] seeds = new File("stubs/server/seed").listFiles();
        java.util.Arrays.sort(seeds);
        for (File seed : seeds) {
            try (InputStreamReader in = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
                for (Map.Entry<String, JsonElement> e : new JsonParser().parse(in).getAsJsonObject().entrySet()) {
                    data.add(e.getKey(), e.getValue());
                }
            } catch (Exception e) {
                throw new IllegalStateException(seed.getPath(), e);
            }
        }
        calls.clear();
    }

    public void get(String pathRegex, Handler handler) {
        routes.add(new Object[]{"GET", Pattern.compile(pathRegex), handler});
    }

    public void post(String pathRegex, Handler handler) {
        routes.add(new Object[]{"POST", Pattern.compile(pathRegex), handler});
    }

    /** The calls received on paths matching the regex. */
    public List<Call> calls(String pathRegex) {
        List<Call> found = new ArrayList<>();
        for (Call c : calls) {
            if (c.path.matches(pathRegex)) {
                found.add(c);
            }
        }
        return found;
    }

    /** The usual answer: {code:200, msg:"ok", data}. */
    public static JsonObject ok(JsonElement data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 200);
        out.addProperty("msg", "ok");
        out.add("data", data);
        return out;
    }

    /** A refusal: {code:400, msg}. */
    public static JsonObject fail(String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("code", 400);
        out.addProperty("msg", msg);
        return out;
    }

    /** {code:200, msg, total, data: the page} for ?offset (page from 1) &limit; all rows without them. */
    public static JsonObject page(Call call, JsonArray rows) {
        int limit = call.query("limit") == null ? rows.size() : Integer.parseInt(call.query("limit"));
        int from = call.query("offset") == null ? 0 : (Integer.parseInt(call.query("offset")) - 1) * limit;
        JsonArray data = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + limit, rows.size()); i++) {
            data.add(rows.get(i));
        }
        JsonObject out = ok(data);
        out.addProperty("total", rows.size());
        return out;
    }

    /** The first object of the named array in the data whose field has the value, or null. */
    public JsonObject find(String array, String field, String value) {
        return find(data.getAsJsonArray(array), field, value);
    }

    /** The first object of the array whose field has the value, or null. */
    public static JsonObject find(JsonArray array, String field, String value) {
        for (JsonElement e : array) {
            JsonElement v = e.getAsJsonObject().get(field);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void serve(HttpExchange ex) {
        try {
            Call call = new Call();
            call.method = ex.getRequestMethod();
            // some callers join a host ending in "/" with a path starting with "/"
            call.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            call.headers = ex.getRequestHeaders();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    call.query.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
                }
            }
            call.body = readAll(ex.getRequestBody());
            calls.add(call);
            Object answer = null;
            for (Object[] r : routes) {
                Matcher m = ((Pattern) r[1]).matcher(call.path);
                if (r[0].equals(call.method) && m.matches()) {
                    synchronized (this) {
                        answer = ((Handler) r[2]).answer(call, m);
                    }
                    break;
                }
            }
            byte[] out;
            int status = 200;
            String type = "application/json; charset=utf-8";
            if (answer == null) {
                status = 404;
                out = new byte[0];
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer instanceof File) {
                out = readAll(new FileInputStream((File) answer));
                type = "application/octet-stream";
            } else {
                out = (answer instanceof String ? (String) answer : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
                if (answer instanceof String) {
                    type = "text/plain; charset=utf-8";
                }
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) throws Exception {
        return URLDecoder.decode(s, "UTF-8");
    }

    static byte[] readAll(InputStream in) throws Exception {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
