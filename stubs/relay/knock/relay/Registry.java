// Stand-in for Knock's relay server (the real one is not available), written from the client's
// code for local runs and tests; loopback only.
// Registry.java: what the relay knows, token -> (key, salt, uid) and uid -> (token, endpoint per
// port, last seen on 50000). Lives as long as one KnockRelay instance.
package knock.relay;

import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.concurrent.ConcurrentHashMap;

final class Registry {
    /** Keep-alives come every 25 s (4 tries); a uid counts as online if seen on 50000 within this. */
    static final long ONLINE_MS = 60_000;

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One issued token with the client's raw key and salt (the AES key and IV as they are). */
    static final class Client {
        final String token;
        volatile String key = "", salt = "";
        volatile String uid = "";

        Client(String token) {
            this.token = token;
        }

        boolean hasKeys() {
            return !key.isEmpty() && !salt.isEmpty();
        }
    }

    /** One client identity (uid) with its newest token and the source endpoint per relay port. */
    static final class Peer {
        final String uid;
        volatile String token = "";
        volatile long lastSeen;
        final ConcurrentHashMap<Integer, InetSocketAddress> endpoints = new ConcurrentHashMap<>();

        Peer(String uid) {
            this.uid = uid;
        }
    }

    private final ConcurrentHashMap<String, Client> clients = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Peer> peers = new ConcurrentHashMap<>();

    /** Issues a new 32-char ASCII token. */
    Client issue() {
        while (true) {
            StringBuilder sb = new StringBuilder(32);
            for (int i = 0; i < 32; i++) sb.append(SYMBOLS.charAt(RANDOM.nextInt(SYMBOLS.length())));
            Client c = new Client(sb.toString());
            if (clients.putIfAbsent(c.token, c) == null) return c;
        }
    }

    Client client(String token) {
        return token.isEmpty() ? null : clients.get(token);
    }

    void forget(String token) {
        clients.remove(token);
    }

    Peer peer(String uid) {
        return peers.get(uid);
    }

    /** Binds uid to its newest token (never rejects a uid) and returns the peer. */
    Peer bind(String uid, Client c) {
        Peer p = peers.computeIfAbsent(uid, Peer::new);
        p.token = c.token;
        c.uid = uid;
        return p;
    }

    /** The keys of uid's newest token (what the relay encrypts uid's packets with), or null. */
    Client keys(String uid) {
        Peer p = peers.get(uid);
        Client c = p == null ? null : client(p.token);
        return c != null && c.hasKeys() ? c : null;
    }

    /** Records the latest source endpoint of uid on a port; 50000 also counts as "seen". */
    void endpoint(String uid, int port, InetSocketAddress from) {
        Peer p = peers.computeIfAbsent(uid, Peer::new);
        p.endpoints.put(port, from);
        if (port == KnockRelay.CONTROL) p.lastSeen = System.currentTimeMillis();
    }

    boolean online(String uid) {
        Peer p = peers.get(uid);
        return p != null && System.currentTimeMillis() - p.lastSeen < ONLINE_MS;
    }
}
