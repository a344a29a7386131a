// Stand-in for Knock's relay server (the real one is not available), written from the client's
// code for local runs and tests; loopback only.
// AddressService.java: the address service MyFunction/CallAPI asks for the server IP
// (POST http://www.stun-server.example/api/stun.php, body getip=0); answers <result>RELAY_HOST</result>.
package knock.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class AddressService {
    static final String PATH = "/api/stun.php";

    private final HttpServer server;

    AddressService(String relayIp, int port) throws IOException {
        byte[] body = ("<result>" + relayIp + "</result>").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(relayIp, port), 0);
        server.createContext("/", ex -> handle(ex, body));
        server.setExecutor(Executors.newCachedThreadPool(r -> { // a slow download holds only its own thread
            Thread t = new Thread(r, "knock-http");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void handle(HttpExchange ex, byte[] body) throws IOException {
        try (ex) {
            String request = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String what = ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + request;
            boolean ours = ex.getRequestURI().getPath().equals(PATH);
            ex.sendResponseHeaders(ours ? 200 : 404, ours ? body.length : -1);
            if (ours) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(body);
                }
            }
            KnockRelay.log("http <- " + what + " from " + ex.getRemoteAddress() + " -> "
                    + (ours ? "200 " + new String(body, StandardCharsets.UTF_8) : "404"));
        }
    }

    /** More paths on this server (FeedService: www.feed-host.example is the same 127.0.0.1:80). */
    void add(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        ((ExecutorService) server.getExecutor()).shutdownNow();
    }
}
