/*
 * Stand-in for the league data server, which can't be had here. A small HTTP server that answers
 * the apps' requests from one data file per app (<data folder>/<app>.json), cutting out what each
 * query asks for; unknown apps, rounds, tables and matches get an HTTP error. Alert subscriptions
 * are kept in memory, and any image path gets a plain placeholder PNG. The data folder is the
 * system property stubs.data, the port stubs.port (80); stubs.delay (milliseconds, 0) holds each
 * answer back, so that a test can act while a request is still pending. Where the JVM is given a
 * trust store (javax.net.ssl.trustStore) holding this server's key, the same answers also come
 * over HTTPS on stubs.tlsport (443).
 */
package futbol.webapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public final class DataServer {

    private static final Map<String, Boolean> SUBSCRIPTIONS = new ConcurrentHashMap<String, Boolean>();
    private static HttpServer server;
    private static HttpsServer tls;

    private DataServer() {
    }

    public static File dataFolder() {
        return new File(System.getProperty("stubs.data", "../stubs/data"));
    }

    /** Starts the server unless it is running already. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        int port = Integer.parseInt(System.getProperty("stubs.port", "80"));
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return; // another copy of this server (another class loader) answers on the port
        }
        server.createContext("/", DataServer::handle);
        server.start();
        String store = System.getProperty("javax.net.ssl.trustStore");
        if (store != null) {
            tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(System.getProperty("stubs.tlsport", "443"))), 0);
            tls.setHttpsConfigurator(new HttpsConfigurator(ssl(store, System.getProperty("javax.net.ssl.trustStorePassword", ""))));
            tls.createContext("/", DataServer::handle);
            tls.start();
        }
    }

    /** A TLS context with the key in the given PKCS12 store. */
    private static SSLContext ssl(String store, String password) throws IOException {
        try (InputStream in = new FileInputStream(store)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (tls != null) {
            tls.stop(0);
            tls = null;
        }
    }

    /** Whether an alert subscription is on, as the last recogeDatos.php call for it left it. */
    public static boolean isSubscribed(String regId, String typeText) {
        return Boolean.TRUE.equals(SUBSCRIPTIONS.get(regId + "|" + typeText));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(Long.getLong("stubs.delay", 0));
            String path = exchange.getRequestURI().getPath();
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/getJSonFutbol.php")) {
                JSONObject answer = answer(q);
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.endsWith("/recogeDatos.php") && q.containsKey("regID") && q.containsKey("typeText")) {
                SUBSCRIPTIONS.put(q.get("regID") + "|" + q.get("typeText"), "1".equals(q.get("activar")));
                send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".gif")) {
                send(exchange, 200, "image/png", Files.readAllBytes(new File(dataFolder(), "placeholder.png").toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What getJSonFutbol.php answers to the query, or null for an unknown app, round, table or match. */
    static JSONObject answer(Map<String, String> q) throws IOException, JSONException {
        File file = new File(dataFolder(), q.get("app") + ".json");
        if (q.get("app") == null || !file.isFile()) {
            return null;
        }
        JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        if (q.containsKey("global")) {
            return out.put("config", data.getJSONObject("config"));
        }
        if ("competicion".equals(q.get("zona"))) {
            if (!data.getString("liga").equals(q.get("liga"))) {
                return null;
            }
            if (q.containsKey("jornada")) {
                JSONObject jornadas = data.getJSONObject("jornadas");
                return jornadas.has(q.get("jornada")) ? out.put("partidos", jornadas.getJSONArray(q.get("jornada"))) : null;
            }
            if (q.containsKey("indice")) {
                JSONObject tablas = data.getJSONObject("clasificaciones");
                return tablas.has(q.get("indice")) ? out.put(q.get("indice"), tablas.getJSONObject(q.get("indice"))) : null;
            }
            return data.getJSONObject("competicion");
        }
        if ("detalle".equals(q.get("zona"))) {
            JSONObject partidos = data.getJSONObject("partidos");
            if (q.get("id_partido") == null || !partidos.has(q.get("id_partido"))) {
                return null;
            }
            JSONObject partido = partidos.getJSONObject(q.get("id_partido"));
            JSONObject detalles = new JSONObject(partido.getJSONObject("detalles_partido").toString());
            String tipo = q.get("tipo");
            if ("eventos".equals(tipo)) {
                out.put("eventos", partido.getJSONArray("eventos"));
            } else if ("alineaciones".equals(tipo)) {
                out.put("alineaciones", partido.getJSONObject("alineaciones"));
            } else if ("informacion".equals(tipo)) {
                JSONObject info = partido.getJSONObject("informacion");
                for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                    String key = it.next();
                    detalles.put(key, info.get(key));
                }
            }
            return out.put("detalles_partido", detalles);
        }
        return null;
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
