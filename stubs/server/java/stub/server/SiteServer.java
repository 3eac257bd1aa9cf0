/*
 * Replacement for the site's server, which can't be had: the REST API the app calls under
 * https://localhost/api/ (MirazoApiProvider) and its Laravel Echo socket.io endpoint at
 * https://localhost:6001/ (MessageActivity's chat-room subscription). Written from the app's callers;
 * it holds its state in memory (SiteApi) and starts empty apart from its data files
 * (stubs/server/resources: packs.json, site.json, seed.json and the TLS key store localhost.jks).
 *
 * Start:      java -cp <test classpath, with stubs/server/resources on it> stub.server.SiteServer
 * In-process: SiteServer.start() ... SiteServer.stop(); SiteServer.api() is the live state.
 * The app's JVM trusts the certificate with -Djavax.net.ssl.trustStore=stubs/server/resources/localhost.jks
 * -Djavax.net.ssl.trustStorePassword=changeit (RSA 2048, CN=localhost, SAN dns:localhost, ip:127.0.0.1).
 *
 * System properties. Read when start() runs:
 *   stub.port              HTTPS port of the API (default 443)
 *   stub.echoPort          port of the Echo socket.io endpoint, also TLS (default 6001)
 *   stub.keystore          JKS file with the key (default: resource localhost.jks on the class path,
 *                          else stubs/server/resources/localhost.jks)
 *   stub.keystorePassword  store and key password (default changeit)
 *   stub.seed              false: no sample users from seed.json (default true)
 * Read at each request, so a test in the same JVM can flip them:
 *   stub.maintenance       true: every API call answers 503
 *   stub.forbiddenUser     user id, or ids separated by commas: v1/check for that user's device and calls
 *                          made with that user's access token answer 403
 *   stub.unreachable       true: every connection is closed without an answer, as when the network drops
 *   stub.appVersion        newest app version that v1/check reports (default 1.0.3, SplashActivity's own)
 *   stub.globalTokenTtl    lifetime in seconds of a new global token (default 3600)
 *   stub.accessTokenTtl    lifetime in seconds of a new access token (default 3600)
 *   stub.initialPoints     points a new user starts with (default 100)
 *   stub.verbose           true: print one line per request
 */
package stub.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SiteServer {
    private static HttpsServer sHttp;
    private static ExecutorService sPool;
    private static SocketIOServer sEcho;
    private static SiteApi sApi;
    private static final AtomicInteger sInHand = new AtomicInteger();
    private static volatile long sLastAnswer;
    private static final ObjectMapper JSON = new ObjectMapper();

    private SiteServer() { }

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts the API and the Echo socket with a fresh state; does nothing when already running. */
    public static synchronized void start() throws Exception {
        if (sHttp != null) {
            return;
        }
        int port = Integer.getInteger("stub.port", 443);
        int echoPort = Integer.getInteger("stub.echoPort", 6001);
        char[] password = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
        byte[] keyStore = keyStoreBytes();

        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(new ByteArrayInputStream(keyStore), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        sApi = new SiteApi(!"false".equals(System.getProperty("stub.seed")));
        sEcho = startEcho(echoPort, keyStore, new String(password));
        final SocketIOServer echo = sEcho;
        sApi.echo = (channel, data) -> echo.getRoomOperations(channel).sendEvent("App\\Events\\EchoChatMessage", channel, data);
        sApi.listeners = channel -> echo.getRoomOperations(channel).getClients().size();

        try {
            sHttp = HttpsServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            sEcho.stop();
            sEcho = null;
            throw e;
        }
        sHttp.setHttpsConfigurator(new HttpsConfigurator(ssl));
        sHttp.createContext("/", SiteServer::handleCounted);
        sPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "site-server");
            t.setDaemon(true);
            return t;
        });
        sHttp.setExecutor(sPool);
        sHttp.start();
        System.out.println("Site server ready: API https://localhost:" + port + "/api/, Echo https://localhost:" + echoPort + "/");
    }

    /** Stops both servers and drops the state. */
    public static synchronized void stop() {
        if (sHttp != null) {
            sHttp.stop(0);
            sPool.shutdownNow();
            sHttp = null;
        }
        if (sEcho != null) {
            sEcho.stop();
            sEcho = null;
        }
        sApi = null;
    }

    /** The running server's state, or null when stopped. */
    public static SiteApi api() {
        return sApi;
    }

    private static byte[] keyStoreBytes() throws IOException {
        String path = System.getProperty("stub.keystore");
        if (path != null) {
            return Files.readAllBytes(Paths.get(path));
        }
        return resource("localhost.jks");
    }

    /** A file of stubs/server/resources: from the class path, else from the working directory. */
    static byte[] resource(String name) throws IOException {
        try (InputStream in = SiteServer.class.getClassLoader().getResourceAsStream(name)) {
            if (in != null) {
                return in.readAllBytes();
            }
        }
        return Files.readAllBytes(Paths.get("stubs/server/resources", name));
    }

    // ---------------------------------------------------------------- Echo (socket.io)

    private static SocketIOServer startEcho(int port, byte[] keyStore, String password) {
        Configuration config = new Configuration();
        config.setPort(port);
        config.setKeyStoreFormat("JKS");
        config.setKeyStore(new ByteArrayInputStream(keyStore));
        config.setKeyStorePassword(password);
        config.setSSLProtocol("TLS");
        config.getSocketConfig().setReuseAddress(true);
        SocketIOServer server = new SocketIOServer(config);
        // MirazoActivity.joinEcho emits ("subscribe", {channel: "private-chat-room.{id}", name, auth}, ack).
        server.addEventListener("subscribe", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                Object channel = data == null ? null : data.get("channel");
                // The subscribe handler joins any channel that isChannel accepts and never looks
                // at the "auth" field. Laravel Echo Server instead checks a private- channel
                // against the app's broadcasting auth endpoint before it joins the client.
                boolean ok = channel instanceof String && sApi != null && sApi.isChannel((String) channel);
                if (ok) {
                    client.joinRoom((String) channel);
                }
                log("ECHO subscribe " + channel + (ok ? "" : " (no such room)"));
                if (ack.isAckRequested()) {
                    ack.sendAckData(ok ? "subscribed" : "error");
                }
            }
        });
        server.addEventListener("unsubscribe", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                Object channel = data == null ? null : data.get("channel");
                if (channel instanceof String) {
                    client.leaveRoom((String) channel);
                }
            }
        });
        server.start();
        return server;
    }

    // ---------------------------------------------------------------- HTTPS

    /** One request as the API sees it. */
    static final class Req {
        String method;
        String path;
        final Map<String, List<String>> query = new LinkedHashMap<>();
        final Map<String, List<Part>> parts = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String base;
        com.sun.net.httpserver.Headers headers;

        String header(String name) {
            return headers.getFirst(name);
        }

        String q(String name) {
            List<String> v = query.get(name);
            return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
        }

        String field(String name) {
            List<Part> v = parts.get(name);
            if (v == null) {
                return null;
            }
            for (Part p : v) {
                if (p.filename == null) {
                    return new String(p.data, StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        /** A file part: the one sent with a filename first, else a plain part of that name. */
        Part file(String name) {
            List<Part> v = parts.get(name);
            if (v == null || v.isEmpty()) {
                return null;
            }
            for (Part p : v) {
                if (p.filename != null) {
                    return p;
                }
            }
            return v.get(0);
        }
    }

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data;
    }

    /** What an endpoint answers: a status and a JSON value (or raw bytes for a stored file). */
    static final class Resp {
        final int status;
        final Object json;
        byte[] raw;
        String type;

        Resp(int status, Object json) {
            this.status = status;
            this.json = json;
        }
    }

    /** Counts the requests in hand, so that a test can wait until the app's calls are answered. */
    private static void handleCounted(HttpExchange ex) throws IOException {
        sInHand.incrementAndGet();
        try {
            handle(ex);
        } finally {
            sLastAnswer = System.currentTimeMillis();
            sInHand.decrementAndGet();
        }
    }

    /** Whether no request has been in hand for the given time. */
    public static boolean quietFor(long millis) {
        return sInHand.get() == 0 && System.currentTimeMillis() - sLastAnswer >= millis;
    }

    private static void handle(HttpExchange ex) throws IOException {
        if (Boolean.getBoolean("stub.unreachable")) {
            ex.close();
            return;
        }
        Resp resp;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req r = read(ex);
            SiteApi api = sApi;
            resp = api == null ? new Resp(503, Map.of("message", "Server stopped")) : api.handle(r);
        } catch (Exception e) {
            e.printStackTrace();
            resp = new Resp(500, Map.of("message", "Server Error: " + e));
        }
        byte[] out;
        if (resp.raw != null) {
            out = resp.raw;
            ex.getResponseHeaders().set("Content-Type", resp.type);
        } else {
            out = JSON.writeValueAsBytes(resp.json);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        log(line + " -> " + resp.status);
        // The JDK server drops idle kept-alive connections (after 30 s, or past 200 of them) that okhttp's pools
        // may still hand to a call that does not retry; so every answer closes its connection.
        ex.getResponseHeaders().set("Connection", "close");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(resp.status, -1);
        } else {
            ex.sendResponseHeaders(resp.status, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.headers = ex.getRequestHeaders();
        String host = r.header("Host");
        r.base = "https://" + (host == null ? "localhost" : host);
        r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getRawPath();
        r.path = path.startsWith("/api/") ? path.substring(5) : path;
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String type = r.header("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String boundary = param(type, "boundary");
            if (boundary != null) {
                multipart(r.body, boundary, r.parts);
            }
        } else if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            Map<String, List<String>> form = new LinkedHashMap<>();
            parseForm(new String(r.body, StandardCharsets.UTF_8), form);
            form.forEach((k, vs) -> vs.forEach(v -> {
                Part p = new Part();
                p.name = k;
                p.data = v.getBytes(StandardCharsets.UTF_8);
                r.parts.computeIfAbsent(k, x -> new ArrayList<>()).add(p);
            }));
        }
        // Laravel-style method override: the app sends PUT and DELETE as a "_method" form field.
        String override = r.field("_method");
        // Only a "_method" field in a urlencoded or multipart body switches the method here.
        // Laravel also takes "_method" from the query string and from an X-HTTP-Method-Override
        // header, and this stub ignores both.
        if ("POST".equals(r.method) && override != null) {
            r.method = override.trim().toUpperCase(Locale.ROOT);
        }
        return r;
    }

    private static void parseForm(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static String param(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith(name + "=")) {
                String v = p.substring(name.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static void multipart(byte[] body, String boundary, Map<String, List<Part>> into) {
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        while (pos >= 0) {
            int start = pos + first.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headEnd = indexOf(body, blank, start);
            if (headEnd < 0) {
                break;
            }
            int end = indexOf(body, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            Part p = new Part();
            for (String h : new String(body, start, headEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = h.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = h.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = h.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    p.name = param(value, "name");
                    p.filename = param(value, "filename");
                } else if (key.equals("content-type")) {
                    p.contentType = value;
                }
            }
            p.data = Arrays.copyOfRange(body, headEnd + 4, end);
            if (p.name != null) {
                into.computeIfAbsent(p.name, x -> new ArrayList<>()).add(p);
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void log(String line) {
        if (Boolean.getBoolean("stub.verbose")) {
            System.out.println("[site-server] " + line);
        }
    }
}
