/*
 * Stand-in for the app's backend (the servers behind the "api_countries" and "api_data" params of
 * src/main/res/xml/builtin_configuration.xml), for runs and tries on this machine only.
 *
 * It serves the files of its data folder as they are: GET /countries.xml answers the countries
 * list (CountriesParser format), GET /catalogues/<Country.data> answers that country's catalogue
 * (QuotationParser format). A file it doesn't have answers 404.
 *
 * Run: java stubs/StubServer.java [port, default 8089] [data folder, default stubs/data]
 */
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

public class StubServer {

    public static void main(String[] args) throws IOException {
        final int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        final Path root = Paths.get(args.length > 1 ? args[1] : "stubs/data").toAbsolutePath().normalize();

        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(exchange, root));
        server.start();
        System.out.println("StubServer: http://127.0.0.1:" + port + "/ serving " + root);
    }

    private static void serve(HttpExchange exchange, Path root) throws IOException {
        try {
            final String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8");
            final Path file = root.resolve(path.replaceFirst("^/+", "")).normalize();

            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "text/xml; charset=UTF-8", Files.readAllBytes(file));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
