// Stand-in for Knock's update server (the real one is not available), written from the client's
// code (AboutActivity); loopback only.
// UpdateService.java: HTTPS on the relay host, port -Dknock.update.port (default 443), for
// www.update-host.example. It serves the folder -Dknock.update.dir, read for each request:
//   knock.apk   the update; GET (or POST) /download/knock.apk sends it with its Content-Length
//   version     its version, one line of digits and dots (AboutActivity compares them part by part)
// POST (or GET) /download/knock.ver answers <ver>VERSION</ver><md5>MD5 of knock.apk</md5>; 404 when
// the folder has no knock.apk, 500 when the version is missing or not digits and dots.
// The key: the PKCS12 keystore -Dknock.tls.keystore (default target/tls/knock.p12, password
// -Dknock.tls.password, default changeit), made by build/tls.sh for DNS:www.update-host.example.
package knock.relay;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class UpdateService {
    static final String VER = "/download/knock.ver";
    static final String APK = "/download/knock.apk";

    private final Path dir;
    private final HttpsServer server;

    UpdateService(String host, int port, Path dir) throws IOException {
        this.dir = dir.toAbsolutePath().normalize();
        server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "knock-update");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static SSLContext tls() throws IOException {
        Path store = Path.of(System.getProperty("knock.tls.keystore", "target/tls/knock.p12"));
        char[] password = System.getProperty("knock.tls.password", "changeit").toCharArray();
        try (InputStream in = Files.newInputStream(store)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("keystore " + store + ": " + e.getMessage(), e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            Path apk = dir.resolve("knock.apk");
            if (!ex.getRequestMethod().matches("GET|POST") || !(path.equals(VER) || path.equals(APK))) {
                FeedService.reply(ex, 404, "text/plain", new byte[0], "update: no such file");
            } else if (!Files.isRegularFile(apk)) {
                FeedService.reply(ex, 404, "text/plain", new byte[0], "update: no knock.apk in " + dir);
            } else if (path.equals(APK)) {
                FeedService.sendFile(ex, apk);
            } else {
                Path v = dir.resolve("version");
                String version = Files.isRegularFile(v) ? Files.readString(v, StandardCharsets.UTF_8).trim() : "";
                if (!version.matches("\\d+(\\.\\d+)*") || version.replace(".", "").length() > 9) {
                    FeedService.reply(ex, 500, "text/plain", new byte[0], "update: version \"" + version + "\" is not digits and dots");
                    return;
                }
                String body = "<ver>" + version + "</ver><md5>" + md5(apk) + "</md5>";
                FeedService.reply(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), body);
            }
        }
    }

    private static String md5(Path f) throws IOException {
        try (InputStream in = Files.newInputStream(f)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
            return HexFormat.of().formatHex(md.digest());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    int port() {
        return server.getAddress().getPort();
    }

    void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }
}
