// Stand-in for the app's webservice (R.string.urlwebservice, https://localhost:8443/ws?q=ACTION,
// form posts, JSON replies) and its photo server (R.string.urlphotocuker, http://localhost:8080/foto/).
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.conscrypt.Conscrypt;

public final class StandIn {

    private static final char[] KEY_STORE_PASSWORD = "standin".toCharArray();
    private static final Map<String, Action> ACTIONS = new HashMap<>();
    private static boolean started;

    private StandIn() {
    }

    /** Starts the stand-in once per JVM: HTTPS on localhost:8443, photos over http on localhost:8080. */
    public static synchronized void start() throws Exception {
        // A system property, not only the field, so that a second class loader (a test sandbox) does not start it twice.
        if (started || System.getProperty("webservice.started") != null) return;
        Db.load("root", "cuker", "k2", "otc");
        RootActions.register(ACTIONS);
        CukerActions.register(ACTIONS);
        K2Actions.register(ACTIONS);
        OtcActions.register(ACTIONS);

        InetAddress localhost = InetAddress.getLoopbackAddress();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(localhost, 8443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/ws", StandIn::answer);
        https.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
        https.start();

        HttpServer http = HttpServer.create(new InetSocketAddress(localhost, 8080), 0);
        http.createContext("/foto/", Photos::serve);
        http.setExecutor(Executors.newCachedThreadPool(StandIn::daemon));
        http.start();

        started = true;
        System.setProperty("webservice.started", "true");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[webservice] https://localhost:8443/ws and http://localhost:8080/foto/ are up; Ctrl-C stops them");
        Thread.currentThread().join();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "webservice");
        t.setDaemon(true);
        return t;
    }

    /**
     * TLS by Conscrypt, as on Android: under Robolectric Conscrypt is the JVM's first security provider,
     * and the JDK's own TLS then fails to start (its EC curves are looked up there).
     */
    private static SSLContext sslContext() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = StandIn.class.getResourceAsStream("/webservice/standin.p12")) {
            keys.load(in, KEY_STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String q = query.get("q");
        Object reply;
        int code = 200;
        try {
            Map<String, String> form;
            try (InputStream body = exchange.getRequestBody()) {
                form = form(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            }
            Action action = q == null ? null : ACTIONS.get(q);
            System.out.println("[webservice] q=" + q + (action == null ? " (unknown)" : ""));
            reply = action == null
                    ? Json.obj("status", 0, "pesan", "Aksi tidak dikenal: " + q)
                    : action.handle(form);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            reply = Json.obj("status", 0, "pesan", String.valueOf(e));
        }
        byte[] bytes = Json.write(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    /** Fields of an x-www-form-urlencoded text (a POST body or a query string). */
    private static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return fields;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
