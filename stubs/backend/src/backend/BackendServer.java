// Stand-in for the app's PHP backend: an HTTPS server on 127.0.0.1 that the tests and the README start.
//
// Run it alone, from the repo root, after `mvn -q test-compile`:
//   mvn -q exec:java -Dexec.mainClass=backend.BackendServer -Dexec.classpathScope=test -Dbackend.keystore=target/backend/server.p12
// Optional argument: the port (default 443). Seed data: system property backend.data (default stubs/backend/seed.json).
//
// Every path is answered whatever the Host header; the last path segment (the PHP script name, e.g.
// view_tax.php) picks the Endpoint. Endpoints compute their answer from the State and the form parameters.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {

    /** One PHP script: form parameters and state in, response body (JSON text) out. */
    @FunctionalInterface
    public interface Endpoint {
        String handle(Request req, State state) throws Exception;
    }

    /** A request: method, path, and the query string and url-encoded POST body merged into one map. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        public Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        /** The parameter's value, or "" when it was not sent. */
        public String param(String name) {
            return params.getOrDefault(name, "");
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static BackendServer running;

    // Registration block: one line per PHP script. Areas keep their handlers in their own classes.
    static {
        register("view_tax.php", BackendServer::viewTax);
        ShellEndpoints.registerAll();
        StudentEndpoints.registerAll();
        BillingEndpoints.registerAll();
        AccountsEndpoints.registerAll();
        OperationsEndpoints.registerAll();
        ExamEndpoints.registerAll();
        AdminEndpoints.registerAll();
    }

    /** Adds, replaces or (with null) removes the handler of a PHP script name such as "view_tax.php"; returns the one it replaced. */
    public static Endpoint register(String script, Endpoint endpoint) {
        return endpoint == null ? ENDPOINTS.remove(script) : ENDPOINTS.put(script, endpoint);
    }

    private final HttpsServer server;
    private final State state;

    private BackendServer(int port, String keyStorePath, State state) throws Exception {
        this.state = state;
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server once per JVM on 127.0.0.1:443 and returns it (tests call this). */
    public static synchronized BackendServer start() {
        if (running == null) {
            running = start(443);
        }
        return running;
    }

    private static BackendServer start(int port) {
        try {
            String keyStore = System.getProperty("backend.keystore", "target/backend/server.p12");
            String data = System.getProperty("backend.data", "stubs/backend/seed.json");
            return new BackendServer(port, keyStore, State.load(data));
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public State state() {
        return state;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 443);
        System.out.println("Backend stand-in listening on https://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        try {
            String path = ex.getRequestURI().getRawPath();
            String script = lastSegment(path);
            Endpoint endpoint = ENDPOINTS.get(script);
            byte[] file = endpoint == null ? picture(script) : null;
            if (file != null) {
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            if (endpoint == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = "No such script: " + script;
            } else {
                Map<String, String> params = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                try (InputStream in = ex.getRequestBody()) {
                    parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
                }
                body = endpoint.handle(new Request(ex.getRequestMethod(), path, params), state);
                if (body.startsWith("<html")) {
                    type = "text/html; charset=utf-8";
                }
            }
        } catch (Exception e) {
            status = 500;
            type = "text/plain; charset=utf-8";
            body = "Server error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A picture the app loads (logo, photo, document, slider, thumbnail): the bytes uploaded under that
     * file name, else the one placeholder picture; null when the name is not a picture's.
     */
    private byte[] picture(String name) throws IOException {
        if (!name.matches("(?i).+\\.(png|jpe?g|gif|webp)")) {
            return null;
        }
        byte[] uploaded = state.file(name);
        return uploaded != null ? uploaded
                : java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("backend.placeholder",
                        "stubs/backend/placeholder.png")));
    }

    /** "/api//version.php" → "version.php". */
    private static String lastSegment(String path) {
        String p = path == null ? "" : path;
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    // ---- endpoints ----

    /** view_tax.php (coaching_id): array of the coaching's taxes, as the app reads them: {id, tax, percentage, status}. */
    static String viewTax(Request req, State state) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject row : state.find("taxes", "coaching_id", req.param("coaching_id"))) {
            out.put(new JSONObject()
                    .put("id", row.optString("id"))
                    .put("tax", row.optString("tax"))
                    .put("percentage", row.optString("percentage"))
                    .put("status", row.optString("status")));
        }
        return out.toString();
    }
}
