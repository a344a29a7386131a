// Stand-in for Knock's relay server (the real one is not available), written from the client's
// code for local runs and tests; loopback only.
// AddressService.java: the address service MyFunction/CallAPI asks for the server IP
// (POST http://www.stun-server.example/api/stun.php, body getip=0); answers <result>RELAY_HOST</result>.
package knock.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

final class AddressService {
    static final String PATH = "/api/stun.php";

    private final HttpServer server;

    AddressService(String relayIp, int port) throws IOException {
        byte[] body = ("<result>" + relayIp + "</result>").getBytes(StandardCharsets.UTF_8);
        server = HttpServer.create(new InetSocketAddress(relayIp, port), 0);
        server.createContext("/", ex -> handle(ex, body));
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

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
    }
}
