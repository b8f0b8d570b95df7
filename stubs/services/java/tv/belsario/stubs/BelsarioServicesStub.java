// Stand-in for the Belsario config and metrics services (the maker's servers, not to be had here):
// a small HTTP server on loopback. GET /config/<appId> answers the config that
// stubs/services/data/config/<appId>.json holds (404 for an unknown id); POST /events keeps the
// event; GET /events lists the kept events, in order.
package tv.belsario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class BelsarioServicesStub {

    private static final Path CONFIG_DIR = Paths.get("stubs", "services", "data", "config");

    private final HttpServer server;
    private final List<String> events = new ArrayList<>();

    public BelsarioServicesStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/", this::config);
        server.createContext("/events", this::events);
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void config(HttpExchange exchange) throws IOException {
        String appId = exchange.getRequestURI().getPath().substring("/config/".length());
        Path file = CONFIG_DIR.resolve(appId + ".json").normalize();
        if (appId.isEmpty() || !file.startsWith(CONFIG_DIR) || !Files.isRegularFile(file)) {
            answer(exchange, 404, "{\"error\":\"unknown app\"}");
        } else {
            answer(exchange, 200, new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        }
    }

    private void events(HttpExchange exchange) throws IOException {
        if ("POST".equals(exchange.getRequestMethod())) {
            String event = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                events.add(event);
            }
            answer(exchange, 200, "{}");
        } else {
            answer(exchange, 200, "[" + String.join(",", getEvents()) + "]");
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
