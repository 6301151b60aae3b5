// Stand-in for the playable-ads/banner ad server: a plain local HTTP server so the project's code runs; not the real server.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers on this machine: {@code /ad?app_id=&ad_unit_id=} (the ad JSON, or 404 for an empty ad unit),
 * {@code /page} (the playable page), {@code /banner} (a banner page) and {@code /track/<event>}
 * (a tracking hit: printed and kept, see {@link #getHits()}).
 */
public class AdServer {
    public static final int DEFAULT_PORT = 18089;

    private static final String[] EVENTS = {"present", "video_start", "video_finish", "video_load_failed",
            "video_click", "download_start", "landing_page_open", "landing_page_click", "landing_page_dismiss"};

    private static HttpServer sServer;
    private static final List<String> sHits = new ArrayList<>();

    /** Starts the server on {@link #DEFAULT_PORT}; nothing when it already runs. */
    public static void start() throws IOException {
        start(DEFAULT_PORT);
    }

    /** Starts the server on {@code port}; nothing when it already runs. */
    public static synchronized void start(int port) throws IOException {
        if (sServer != null) {
            return;
        }
        sServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        sServer.createContext("/", AdServer::handle);
        sServer.start();
    }

    /** Stops the server (its thread would keep the JVM running). */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** The tracking hits received so far, each as path + "?" + query. */
    public static List<String> getHits() {
        synchronized (sHits) {
            return new ArrayList<>(sHits);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.startsWith("/track/")) {
            String hit = query == null ? path : path + "?" + query;
            System.out.println("ad server: tracking hit " + hit);
            synchronized (sHits) {
                sHits.add(hit);
            }
            reply(exchange, 200, "text/plain", "");
        } else if (path.equals("/ad")) {
            String unit = param(query, "ad_unit_id");
            if (unit.isEmpty()) {
                reply(exchange, 404, "application/json", "{\"error\":\"unknown ad unit\"}");
            } else {
                reply(exchange, 200, "application/json", adJson(base, URLEncoder.encode(unit, "UTF-8")));
            }
        } else if (path.equals("/page")) {
            reply(exchange, 200, "text/html", "<html><body><h1>Playable ad</h1>"
                    + "<button onclick=\"ZPLAYAds.onInstallSelected()\">Install</button></body></html>");
        } else if (path.equals("/banner")) {
            reply(exchange, 200, "text/html", "<html><body style=\"margin:0\">"
                    + "<a href=\"" + base + "/app\">Play the game now!</a></body></html>");
        } else {
            reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static String adJson(String base, String unit) {
        StringBuilder tracking = new StringBuilder();
        for (String event : EVENTS) {
            tracking.append(String.format("\"%s\":[\"%s/track/%s?unit=%s\"],", event, base, event, unit));
        }
        return "{\"page_url\":\"" + base + "/page?unit=" + unit + "\","
                + "\"custom_reward\":false,\"close_countdown\":5,\"custom_reward_countdown\":10,"
                + "\"download_type\":false,\"market_url\":\"market://details?id=com.example.playable\","
                + "\"app_url\":\"" + base + "/app?unit=" + unit + "\","
                + "\"download_url\":\"" + base + "/download/playable.apk\","
                + "\"tracking\":{" + tracking
                + "\"force_close\":\"" + base + "/track/force_close?unit=" + unit + "\","
                + "\"gesture\":\"" + base + "/track/gesture?unit=" + unit + "\"}}";
    }

    private static String param(String query, String name) throws UnsupportedEncodingException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return "";
    }

    private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
