// Stand-in for the wallet portal, a server that can't be had here; sign-in is not rebuilt.
// A small JDK HttpServer on 127.0.0.1: POST /api/alerts adds an alert (a JSON object such as
// {"id":"7","type":"deposit","message":"Deposit received","link":"https://..."}); GET /api/alerts
// answers the alerts added so far as a JSON array to a request that carries a non-empty "session"
// cookie, and 401 to one without. Run: java stubs/portal/PortalStub.java 8080
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PortalStub {

    private final HttpServer server;
    private final List<String> alerts = new ArrayList<>();

    /** Starts serving on the port given; 0 takes a free one (see {@link #port()}). */
    public PortalStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/alerts", this::alerts);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void alerts(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        if (method.equals("POST")) {
            String alert = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (!alert.startsWith("{") || !alert.endsWith("}")) {
                reply(exchange, 400, "");
                return;
            }
            synchronized (alerts) {
                alerts.add(alert);
            }
            reply(exchange, 201, alert);
        } else if (!method.equals("GET")) {
            reply(exchange, 405, "");
        } else if (!hasSession(exchange.getRequestHeaders().getFirst("Cookie"))) {
            reply(exchange, 401, "");
        } else {
            synchronized (alerts) {
                reply(exchange, 200, "[" + String.join(",", alerts) + "]");
            }
        }
    }

    private static boolean hasSession(String cookies) {
        if (cookies == null) return false;
        for (String cookie : cookies.split(";")) {
            String[] pair = cookie.trim().split("=", 2);
            if (pair[0].equals("session") && pair.length == 2 && !pair[1].isEmpty()) return true;
        }
        return false;
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        PortalStub stub = new PortalStub(Integer.parseInt(args[0]));
        System.out.println("Portal stand-in on http://127.0.0.1:" + stub.port() + "/");
    }
}
