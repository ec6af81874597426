/*
 * A stand-in for the home modem, which no machine here has: a small HTTP server on 127.0.0.1 that
 * answers ModemClient's requests. It asks for Basic authorization but does not check the account,
 * serves /conectados from a devices file (read again on each request, one MAC<TAB>IP<TAB>NAME a
 * line), and keeps and prints the last filter and the last account that it receives.
 *
 * Start: java stubs/modem/ModemStandIn.java DEVICES_FILE [PORT]   (the port is 80 unless given)
 */
package modem;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ModemStandIn {
    private final HttpServer server;
    /** The form bodies of the last POST /filtro and POST /cuenta, decoded; null until one comes. */
    public volatile String lastFilter, lastAccount;

    public ModemStandIn(Path devices, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String path = exchange.getRequestURI().getPath();
            boolean post = exchange.getRequestMethod().equals("POST");
            String body = URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
            if (auth == null || !auth.startsWith("Basic ")) {
                answer(exchange, 401, "");
            } else if (path.equals("/conectados")) {
                answer(exchange, 200, Files.readString(devices));
            } else if (post && path.equals("/filtro")) {
                lastFilter = body;
                System.out.println("filtro: " + body);
                answer(exchange, 200, "OK");
            } else if (post && path.equals("/cuenta")) {
                lastAccount = body;
                System.out.println("cuenta: " + body);
                answer(exchange, 200, "OK");
            } else {
                answer(exchange, 404, "");
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 80;
        new ModemStandIn(Paths.get(args[0]), port);
        System.out.println("Modem stand-in on 127.0.0.1:" + port);
    }
}
