// Stand-in, not the real services: starts the local stand-ins for Keycloak, the Calendo API and the
// cloud SMS gateway (HTTPS on loopback, ports and paths from BuildConfig) and holds their shared helpers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import me.melvinor.smsgateway.BuildConfig;
import org.json.JSONObject;

public final class StandIns {
    /** What a stand-in does with one request; the exchange is closed afterwards. */
    interface Route {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ThreadFactory DAEMON = r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    };
    private static boolean started;
    private static KeycloakStandIn keycloak;
    private static CalendoApiStandIn calendo;
    private static CloudGatewayStandIn gateway;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) return;
        ExecutorService starter = Executors.newSingleThreadExecutor(DAEMON);
        try {
            // Started from a daemon thread, so the servers' dispatcher threads are daemons too.
            starter.submit(() -> {
                SSLContext ssl = sslContext();
                keycloak = new KeycloakStandIn(BuildConfig.CALENDO_KEYCLOAK_ISSUER, BuildConfig.CALENDO_CLIENT_ID);
                calendo = new CalendoApiStandIn(BuildConfig.CALENDO_API_BASE_URL, keycloak);
                gateway = new CloudGatewayStandIn(BuildConfig.GATEWAY_API_URL);
                serve(ssl, BuildConfig.CALENDO_KEYCLOAK_ISSUER, keycloak::handle);
                serve(ssl, BuildConfig.CALENDO_API_BASE_URL, calendo::handle);
                serve(ssl, BuildConfig.GATEWAY_API_URL, gateway::handle);
                return null;
            }).get();
        } catch (Exception e) {
            throw new IllegalStateException("Stand-ins failed to start", e);
        } finally {
            starter.shutdown();
        }
        started = true;
    }

    public static KeycloakStandIn keycloak() {
        return keycloak;
    }

    public static CalendoApiStandIn calendo() {
        return calendo;
    }

    public static CloudGatewayStandIn gateway() {
        return gateway;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("standin.tls.keystore", "target/tls/localhost.p12");
        char[] password = System.getProperty("standin.tls.password", "changeit").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void serve(SSLContext ssl, String url, Route route) throws IOException {
        URI uri = URI.create(url);
        int port = uri.getPort() == -1 ? 443 : uri.getPort();
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(DAEMON));
        server.createContext("/", exchange -> {
            try {
                route.handle(exchange);
            } catch (org.json.JSONException e) {
                trySend(exchange, 400, "Invalid JSON body");
            } catch (Exception e) {
                trySend(exchange, 500, String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static void trySend(HttpExchange exchange, int status, String detail) {
        try {
            send(exchange, status, new JSONObject().put("status", status).put("detail", detail));
        } catch (Exception ignored) {
            // The response had already begun.
        }
    }

    /** Path of a URL without its trailing slash ("" for none). */
    static String basePath(String url) {
        String path = URI.create(url).getPath();
        path = path == null ? "" : path;
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sends status with a JSON body (a JSONObject or JSONArray), or with no body when json is null. */
    static void send(HttpExchange exchange, int status, Object json) throws IOException {
        if (json == null) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** Decodes a query string or form body (a=b&c=d); a repeated name keeps its last value. */
    static Map<String, String> form(String text) {
        Map<String, String> values = new HashMap<>();
        if (text == null || text.isEmpty()) return values;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            String[] parts = pair.split("=", 2);
            values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    static String random(String alphabet, int length) {
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++) out.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        return out.toString();
    }

    static String random(int length) {
        return random("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", length);
    }

    static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
