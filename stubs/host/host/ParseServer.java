/*
 * Stand-in for the Parse server that the real Parse library talks to: a small HTTP server on this
 * machine (the address of the parse_server_url setting) that keeps each request it receives and
 * answers as a Parse server does: a new object gets an id and a creation date, anything else {}.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class ParseServer {
    public static final int PORT = 1337;

    private static HttpServer s_server;
    private static final List<String> s_requests = new ArrayList<>();

    private ParseServer() {
    }

    /** Starts the server once; later calls find it running. */
    public static synchronized void start() throws IOException {
        if (s_server != null) {
            return;
        }
        s_server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s_server.createContext("/parse/", ParseServer::handle);
        s_server.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath().substring("/parse".length());
        // No header is checked here, unlike Parse Server, which answers 403 when the
        // X-Parse-Application-Id header does not match.
        String request = exchange.getRequestMethod() + " " + path + " " + body;
        int number;
        synchronized (ParseServer.class) {
            s_requests.add(request);
            number = s_requests.size();
            ParseServer.class.notifyAll();
        }
        System.out.println("[parse server] " + request);
        boolean created = exchange.getRequestMethod().equals("POST") && path.startsWith("/classes/");
        // Parse Server gives a random ten-character objectId and a Location header, and answers a
        // read with objects or results. Here the id is "o" plus the request count, so the third
        // request gets "o3", and every other request gets {}.
        String answer = created
                ? "{\"objectId\":\"o" + number + "\",\"createdAt\":\"" + Instant.now() + "\"}"
                : "{}";
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(created ? 201 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static synchronized List<String> requests() {
        return new ArrayList<>(s_requests);
    }

    /** Waits up to the timeout for a request whose method and path start with the prefix. */
    public static synchronized String await(String prefix, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(timeoutMillis);
        while (true) {
            for (String r : s_requests) {
                if (r.startsWith(prefix)) {
                    return r;
                }
            }
            long left = TimeUnit.NANOSECONDS.toMillis(end - System.nanoTime());
            if (left <= 0) {
                return null;
            }
            ParseServer.class.wait(left);
        }
    }

    public static synchronized void clear() {
        s_requests.clear();
    }
}
