// Stand-in for the servers the app calls that can't be had here: its backend (webservices Manifast.php,
// Page.php, Demanddelivery.php, see Backend), Google's directions web service and PubNub's publish,
// served over HTTPS on 127.0.0.1:443 with the certificate in localhost.p12. Its data comes from the file
// named by the system property stub.server.data and is kept in memory as the app's calls change it.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One server per JVM: Robolectric loads this class once per sandbox class loader, so the running server
 * and its state live in System.getProperties() (JDK types only) and are guarded by an interned string.
 */
public final class StubServer {
    static final String LOCK = "stubserver.lock";
    static final String SERVER = "stubserver.server";
    static final String STATE = "stubserver.state";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final double SPEED = 30 / 3.6; // metres per second on every route

    private StubServer() {
    }

    /** Starts the server and loads its data once per JVM; later calls do nothing. */
    public static void start() {
        synchronized (LOCK) {
            if (System.getProperties().get(SERVER) != null) {
                return;
            }
            try {
                System.getProperties().put(STATE, load());
                char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                    keys.load(in, pass);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
                kmf.init(keys, pass);
                // Robolectric puts Conscrypt first among the providers, which breaks the JDK's own TLS server.
                SSLContext ssl = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                server.setHttpsConfigurator(new HttpsConfigurator(ssl));
                server.createContext("/", StubServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                System.getProperties().put(SERVER, server);
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in server did not start", e);
            }
        }
    }

    /** Puts the data file's state back, dropping what earlier calls changed. */
    public static void reset() {
        synchronized (LOCK) {
            System.getProperties().put(STATE, load());
        }
    }

    /** The whole state: manifest, page, riders, profileFields, orders, messages, published, uploads. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> state() {
        return (Map<String, Object>) System.getProperties().get(STATE);
    }

    /** The rider with this email, as the server keeps it (password included). */
    public static Map<String, Object> rider(String email) {
        synchronized (LOCK) {
            return Backend.find(state(), "riders", "email", email);
        }
    }

    public static Map<String, Object> order(String orderId) {
        synchronized (LOCK) {
            return Backend.find(state(), "orders", "orderId", orderId);
        }
    }

    /** The JSON messages published to a PubNub channel, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> published(String channel) {
        synchronized (LOCK) {
            List<String> list = (List<String>) ((Map<String, Object>) state().get("published")).get(channel);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** The data of the push the backend sends the order's rider when it offers the order. */
    public static Map<String, String> pushData(String orderId) {
        synchronized (LOCK) {
            return Backend.push(state(), order(orderId));
        }
    }

    static Map<String, Object> load() {
        try {
            Map<String, Object> state = jdk(GSON.fromJson(Files.readString(data()), Object.class));
            state.put("messages", new ArrayList<>());
            state.put("published", new LinkedHashMap<>());
            state.put("uploads", new LinkedHashMap<>());
            return state;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static Path data() {
        return Paths.get(System.getProperty("stub.server.data"));
    }

    /** Gson's maps and numbers as JDK maps and strings, so any class loader can read them. */
    @SuppressWarnings("unchecked")
    static <T> T jdk(Object o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((Map<String, Object>) o).forEach((k, v) -> m.put(k, jdk(v)));
            return (T) m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            ((List<Object>) o).forEach(v -> l.add(jdk(v)));
            return (T) l;
        }
        if (o instanceof Double) {
            double d = (Double) o;
            return (T) (d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d));
        }
        return (T) (o instanceof Boolean ? o.toString() : o);
    }

    static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            form(ex.getRequestURI().getRawQuery(), params);
            read(ex, params, files);
            synchronized (LOCK) {
                if (path.startsWith("/maps/api/directions/")) {
                    body = bytes(directions(params));
                } else if (path.startsWith("/publish/")) {
                    body = bytes(publish(path));
                } else if (path.startsWith("/uploads/")) {
                    body = upload(path.substring("/uploads/".length()));
                    type = "image/png";
                    if (body == null) {
                        code = 404;
                        body = new byte[0];
                    }
                } else if (path.endsWith(".php") && path.contains("/webservices/")) {
                    String answer = Backend.call(state(), path.substring(path.lastIndexOf('/') + 1), params, files);
                    body = bytes(answer);
                    if (!answer.startsWith("{")) {
                        type = "text/html; charset=utf-8";
                    }
                } else {
                    code = 404;
                    body = bytes("{\"error\":\"not found\"}");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = bytes("{\"status\":\"0\",\"msg\":\"" + e + "\"}");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request body's fields: form-encoded, JSON or multipart (whose file parts go to files). */
    static void read(HttpExchange ex, Map<String, String> params, Map<String, byte[]> files) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) {
                    continue;
                }
                String content = part.substring(split + 4).replaceAll("\r\n$", "");
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (file.find()) {
                    files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                    params.put(name.group(1), file.group(1));
                } else {
                    params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else if (type.contains("json") && body.length > 0) {
            Map<String, Object> json = jdk(GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class));
            json.forEach((k, v) -> params.put(k, v instanceof String ? (String) v : GSON.toJson(v)));
        } else {
            form(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    static void form(String text, Map<String, String> params) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** An uploaded picture, else a file of the uploads folder beside the data file. */
    static byte[] upload(String name) throws IOException {
        byte[] kept = (byte[]) ((Map<?, ?>) state().get("uploads")).get(name);
        Path file = data().resolveSibling("uploads").resolve(name).normalize();
        if (kept == null && file.startsWith(data().resolveSibling("uploads")) && Files.isRegularFile(file)) {
            kept = Files.readAllBytes(file);
        }
        return kept;
    }

    /** PubNub publish: GET /publish/{pub}/{sub}/0/{channel}/0/{url-encoded JSON}. */
    @SuppressWarnings("unchecked")
    static String publish(String rawPath) {
        String[] parts = rawPath.split("/", 8);
        // Only the channel and the message are read from the path. The publish and subscribe keys
        // and the signature segment are ignored, so any keys are accepted, whereas PubNub's own
        // service rejects a publish made with keys it does not know.
        String channel = URLDecoder.decode(parts[5], StandardCharsets.UTF_8);
        String message = URLDecoder.decode(parts[7].replace("+", "%2B"), StandardCharsets.UTF_8);
        ((Map<String, Object>) state().get("published")).computeIfAbsent(channel, c -> new ArrayList<String>());
        ((List<String>) ((Map<String, Object>) state().get("published")).get(channel)).add(message);
        return "[1,\"Sent\",\"" + System.currentTimeMillis() * 10000 + "\"]";
    }

    /** A straight route at SPEED from origin to destination ("lat,lng"), in four steps. */
    static String directions(Map<String, String> q) {
        // Only "lat,lng" pairs are understood here. A place name or address gives status NOT_FOUND
        // with no routes, whereas Google's directions service geocodes such text. No API key is
        // checked, unlike Google, which denies requests without a valid key. Parameters such as
        // waypoints, mode and alternatives are ignored, so every answer is one straight driving
        // route.
        double[] from = latLng(q.get("origin"));
        double[] to = latLng(q.get("destination"));
        Map<String, Object> answer = new LinkedHashMap<>();
        if (from == null || to == null) {
            answer.put("status", "NOT_FOUND");
            answer.put("routes", new ArrayList<>());
            return GSON.toJson(answer);
        }
        boolean imperial = "imperial".equals(q.get("units"));
        List<Object> steps = new ArrayList<>();
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= 4; i++) {
            points.add(new double[] {from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4});
        }
        for (int i = 0; i < 4; i++) {
            Map<String, Object> step = leg(points.get(i), points.get(i + 1), imperial);
            step.put("polyline", Map.of("points", encode(points.subList(i, i + 2))));
            step.put("travel_mode", "DRIVING");
            steps.add(step);
        }
        // The leg's distance and duration come from the straight line between the end points, not
        // from a road network as in Google's answers. For example, 1500 m at SPEED gives 180 s,
        // shown as "3 mins" and "1.5 km".
        Map<String, Object> leg = leg(from, to, imperial);
        leg.put("steps", steps);
        Map<String, Object> route = new LinkedHashMap<>();
        route.put("legs", List.of(leg));
        route.put("overview_polyline", Map.of("points", encode(points)));
        route.put("summary", "Straight line");
        answer.put("routes", List.of(route));
        answer.put("status", "OK");
        return GSON.toJson(answer);
    }

    static Map<String, Object> leg(double[] from, double[] to, boolean imperial) {
        double metres = Backend.metres(from[0], from[1], to[0], to[1]);
        long seconds = Math.round(metres / SPEED);
        long minutes = Math.max(1, Math.round(seconds / 60.0));
        String time = minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins")
                : minutes / 60 + (minutes < 120 ? " hour " : " hours ") + minutes % 60 + " mins";
        String distance = imperial ? (metres < 1609 ? Math.round(metres * 3.2808) + " ft" : String.format("%.1f mi", metres / 1609.344))
                : (metres < 1000 ? Math.round(metres) + " m" : String.format("%.1f km", metres / 1000));
        Map<String, Object> leg = new LinkedHashMap<>();
        leg.put("distance", Map.of("text", distance, "value", Math.round(metres)));
        leg.put("duration", Map.of("text", time, "value", seconds));
        leg.put("start_location", Map.of("lat", from[0], "lng", from[1]));
        leg.put("end_location", Map.of("lat", to[0], "lng", to[1]));
        return leg;
    }

    static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (Exception e) {
            return null;
        }
    }

    /** Google's encoded polyline format. */
    static String encode(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            for (long delta : new long[] {lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }
}
