// Plain stand-in for the map web services the older screens call by URL (Baidu place suggestion,
// Google reverse geocoding; outside services, not rebuilt). It listens on loopback and is reached as the
// HTTP proxy (http.proxyHost / http.proxyPort), so the app's fixed service addresses arrive here. It
// answers from its input: a suggestion is the typed text itself, an address is the point's coordinates.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MapWebService {
    private final HttpServer http;

    private MapWebService() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/place/v2/suggestion", ex -> send(ex, suggestion(query(ex))));
        http.createContext("/maps/api/geocode/json", ex -> send(ex, geocode(query(ex))));
        http.start();
    }

    public static MapWebService start() throws IOException {
        return new MapWebService();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Baidu's answer: status 0 and the typed text as the one suggestion, in the asked region. */
    static Object suggestion(Map<String, String> q) {
        String query = q.getOrDefault("query", "");
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("name", query);
        place.put("city", q.getOrDefault("region", ""));
        place.put("district", "Centre");
        Map<String, Object> o = new LinkedHashMap<>();
        o.put("status", query.isEmpty() ? 1 : 0);
        o.put("result", query.isEmpty() ? List.of() : List.of(place));
        return o;
    }

    /** Google's answer: one result whose address names the asked point. */
    static Object geocode(Map<String, String> q) {
        String[] latlng = q.getOrDefault("latlng", "").split(",");
        Map<String, Object> o = new LinkedHashMap<>();
        if (latlng.length != 2) {
            o.put("status", "INVALID_REQUEST");
            o.put("results", List.of());
            return o;
        }
        o.put("status", "OK");
        o.put("results", List.of(Map.of("formatted_address", "Near " + latlng[0].trim() + ", " + latlng[1].trim())));
        return o;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, Object answer) throws IOException {
        ex.getRequestBody().readAllBytes();
        byte[] body = Reply.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> map web service");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
