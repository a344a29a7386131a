// Stand-in for Knock's relay server (the real one is not available), written from the client's
// code (ServiceLisenThread, ServiceLisenMessageThread, ServiceSendMessageThread, RecordAudioBuffer,
// RecordPlayCallAudioThread, TPacketHl, TPacketSys, TPacketF, TPacketA, AES256Cipher, CallAPI) for
// local runs and tests; loopback only.
// KnockRelay.java: binds UDP 50000-50005 and the address service (HTTP) on the relay host, runs one
// receive thread per port and hands each datagram to the handler of its port (Handlers.java).
// Replies leave from the port the datagram came to; relayed packets leave from the port the
// recipient's socket is connected to. Only loopback addresses are ever sent to.
// With -Dknock.feed.dir=DIR it also serves the public feed on the address service's HTTP server
// (FeedService.java), with -Dknock.update.dir=DIR the update check over HTTPS (UpdateService.java).
// Run: java -cp <classes> [-Dknock.feed.dir=DIR] [-Dknock.update.dir=DIR] knock.relay.KnockRelay [host]
//      (or -Dknock.relay.host=...)
package knock.relay;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class KnockRelay implements AutoCloseable {
    public static final String DEFAULT_HOST = "127.0.0.1";

    /** ServiceLisenThread: registration, keep-alive, signalling. */
    public static final int CONTROL = 50000;
    /** RecordPlayCallAudioThread: call audio in. */
    public static final int AUDIO_IN = 50001;
    /** RecordAudioBuffer: call audio out. */
    public static final int AUDIO_OUT = 50002;
    /** ServiceLisenMessageThread: B's message receive channel. */
    public static final int MSG_RECEIVE = 50003;
    /** MessageSendLaterTask: presence query. */
    public static final int PRESENCE = 50004;
    /** ServiceSendMessageThread: A's message send channel. */
    public static final int MSG_SEND = 50005;
    static final int[] PORTS = {CONTROL, AUDIO_IN, AUDIO_OUT, MSG_RECEIVE, PRESENCE, MSG_SEND};

    /** A received datagram: the relay port it came to, its source and its bytes. */
    record Inbound(int port, InetSocketAddress from, byte[] data) {
    }

    /** What the relay does with the datagrams of one port. */
    interface PortHandler {
        void handle(Inbound in) throws Exception;
    }

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

    private final InetAddress host;
    private final Registry registry = new Registry();
    private final Map<Integer, PortHandler> handlers = new HashMap<>();
    private final Map<Integer, DatagramSocket> sockets = new ConcurrentHashMap<>();
    private final List<Thread> threads = new ArrayList<>();
    private AddressService http;
    private UpdateService update;
    private volatile boolean closed;
    /** A lossy network once: the next file part (type 30) with this number is not relayed; 0: none. */
    public volatile int losePart;

    private KnockRelay(InetAddress host) {
        this.host = host;
        new Handlers(this, registry).install(handlers);
    }

    /**
     * Starts a relay with empty state on host (null: -Dknock.relay.host, default 127.0.0.1), UDP
     * 50000-50005 and the address service on -Dknock.relay.http.port (default 80); the feed of
     * -Dknock.feed.dir on that port too, the update service of -Dknock.update.dir on HTTPS
     * -Dknock.update.port (default 443).
     */
    public static KnockRelay start(String host) {
        String name = host != null ? host : System.getProperty("knock.relay.host", DEFAULT_HOST);
        InetAddress addr;
        try {
            addr = InetAddress.getByName(name);
        } catch (IOException e) {
            throw new IllegalArgumentException("relay host " + name + ": " + e.getMessage(), e);
        }
        if (!addr.isLoopbackAddress()) {
            throw new IllegalArgumentException("relay host " + name + " is not a loopback address (loopback only)");
        }
        KnockRelay relay = new KnockRelay(addr);
        try {
            relay.open(Integer.getInteger("knock.relay.http.port", 80));
        } catch (IOException e) {
            relay.close();
            throw new UncheckedIOException("relay on " + addr.getHostAddress() + ": " + e.getMessage(), e);
        }
        return relay;
    }

    private void open(int httpPort) throws IOException {
        for (int port : PORTS) {
            DatagramSocket s = new DatagramSocket(null);
            s.setReceiveBufferSize(1 << 20); // type-30 bursts and 65 KB probes
            s.setSendBufferSize(1 << 20);
            s.bind(new InetSocketAddress(host, port));
            sockets.put(port, s);
        }
        http = new AddressService(host.getHostAddress(), httpPort);
        String feedDir = System.getProperty("knock.feed.dir", "");
        if (!feedDir.isEmpty()) new FeedService(Path.of(feedDir)).install(http);
        String updateDir = System.getProperty("knock.update.dir", "");
        if (!updateDir.isEmpty()) {
            update = new UpdateService(host.getHostAddress(), Integer.getInteger("knock.update.port", 443), Path.of(updateDir));
        }
        try { // load the JCE now rather than within a client's first 200 ms receive timeout
            Wire.encrypt("0123456789abcdef0123456789abcdef", "0123456789abcdef", new byte[Wire.HL]);
        } catch (Exception e) {
            throw new IllegalStateException("AES/CBC/PKCS5Padding unavailable", e);
        }
        for (int port : PORTS) {
            Thread t = new Thread(() -> receiveLoop(port), "knock-relay-" + port);
            t.setDaemon(true);
            threads.add(t);
            t.start();
        }
        log("relay on " + host.getHostAddress() + ": UDP " + PORTS[0] + "-" + PORTS[PORTS.length - 1]
                + ", address service http://" + host.getHostAddress() + ":" + http.port() + AddressService.PATH
                + (feedDir.isEmpty() ? "" : ", feed " + FeedService.PATH + " of " + feedDir)
                + (update == null ? "" : ", update https://" + host.getHostAddress() + ":" + update.port()
                        + UpdateService.VER + " of " + updateDir));
    }

    private void receiveLoop(int port) {
        DatagramSocket socket = sockets.get(port);
        PortHandler handler = handlers.get(port);
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        while (!closed) {
            try {
                packet.setLength(65536);
                socket.receive(packet);
            } catch (IOException e) {
                if (!closed) log(port + ": receive failed: " + e);
                if (socket.isClosed()) return;
                continue;
            }
            InetSocketAddress from = (InetSocketAddress) packet.getSocketAddress();
            if (!from.getAddress().isLoopbackAddress()) continue; // loopback only
            Inbound in = new Inbound(port, from, Arrays.copyOf(packet.getData(), packet.getLength()));
            try {
                handler.handle(in);
            } catch (Exception e) {
                log(in, in.data().length + " B", "handler failed: " + e);
            }
        }
    }

    /** Sends from the socket of port to a loopback address (a datagram's sender or a recorded endpoint). */
    void send(int port, InetSocketAddress to, byte[] data) {
        if (!to.getAddress().isLoopbackAddress()) {
            log(port + " -> " + to + ": refused, not loopback");
            return;
        }
        try {
            sockets.get(port).send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            if (!closed) log(port + " -> " + to + ": send failed: " + e);
        }
    }

    /** True if uid was seen on 50000 within the last 60 s. */
    public boolean isOnline(String uid) {
        return registry.online(uid);
    }

    /** The source address uid last used on a port, or null. */
    public InetSocketAddress endpoint(String uid, int port) {
        Registry.Peer p = registry.peer(uid);
        return p == null ? null : p.endpoints.get(port);
    }

    public String host() {
        return host.getHostAddress();
    }

    /** Stops all sockets and threads; the state is gone with the instance. */
    @Override
    public void close() {
        if (closed) return;
        closed = true;
        sockets.values().forEach(DatagramSocket::close);
        if (http != null) http.stop();
        if (update != null) update.stop();
        for (Thread t : threads) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (!threads.isEmpty()) log("relay on " + host.getHostAddress() + " closed");
    }

    /** One line per exchange: "<port> <- <what> from <source>: <note>". */
    void log(Inbound in, String what, String note) {
        log(in.port() + " <- " + what + " from " + in.from() + ": " + note);
    }

    static void log(String line) {
        System.out.println(LocalTime.now().format(TIME) + " " + line);
    }

    public static void main(String[] args) throws InterruptedException {
        KnockRelay relay = start(args.length > 0 ? args[0] : null);
        Runtime.getRuntime().addShutdownHook(new Thread(relay::close));
        Thread.currentThread().join(); // until killed
    }
}
