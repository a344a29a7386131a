// Stand-in for Knock's relay server (the real one is not available), written from the client's
// code for local runs and tests; loopback only.
// Handlers.java: what the relay does per port: registration and keep-alive (50000), presence
// (50004), message relaying (50005 <-> 50003, with the "get ready" type 4 via 50000), call
// signalling (50000 -> 50000) and call audio (50002 -> 50001). A relayed packet is decrypted with
// the sender's keys and its plaintext, unchanged (the receiver checks an MD5 over its fields), is
// encrypted with the recipient's keys and sent, without token prefix, from the socket of the port
// the recipient's socket is connected to. Each port is handled by one thread, so the order of the
// packets is kept.
package knock.relay;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import knock.relay.KnockRelay.Inbound;
import knock.relay.KnockRelay.PortHandler;
import knock.relay.Registry.Client;

final class Handlers {
    private final KnockRelay relay;
    private final Registry reg;

    /** B's answers on 50003 that go back to A: file name 2, text part 3, resent part 7, resend 8,
     *  batch complete 9, delivered 35, probe 55. */
    private static final Set<Integer> ACKS = Set.of(2, 3, 7, 8, 9, 35, 55);

    Handlers(KnockRelay relay, Registry reg) {
        this.relay = relay;
        this.reg = reg;
    }

    void install(Map<Integer, PortHandler> table) {
        table.put(KnockRelay.CONTROL, this::control);
        table.put(KnockRelay.AUDIO_IN, this::audioIn);
        table.put(KnockRelay.AUDIO_OUT, this::audioOut);
        table.put(KnockRelay.MSG_RECEIVE, this::messageReceive);
        table.put(KnockRelay.PRESENCE, this::presence);
        table.put(KnockRelay.MSG_SEND, this::messageSend);
    }

    // ---- 50000: ServiceLisenThread (RegisterServer, keep-alive, signalling) ------------------

    private void control(Inbound in) throws Exception {
        int len = in.data().length;
        if (len == Wire.HL) {
            clearHello(in);
        } else if (len == Wire.TOKEN + 80) {
            aesHello(in);
        } else if (len == Wire.TOKEN + 112) {
            Opened o = open(in);
            if (o == null) return;
            if (o.plain.length != Wire.SYS) {
                relay.log(in, o.plain.length + " B", "not a TPacketSys, dropped");
                return;
            }
            reg.endpoint(o.uid, KnockRelay.CONTROL, in.from());
            int type = o.plain[Wire.SYS_TYPE];
            String dest = Wire.text(o.plain, Wire.SYS_DEST);
            if (type == 4) {
                // B is ready for A's message: to A's send socket, never to A's 50000 (A would take
                // it for a message request of B's).
                forward(in, o, "Sys type 4", dest, KnockRelay.MSG_SEND, false);
            } else if (type >= 10 && type <= 20 || type == 30) {
                // Call signalling. Dropped while dest is offline: that is how a caller learns "not
                // online" (after 5 s without an 11).
                forward(in, o, "Sys type " + type, dest, KnockRelay.CONTROL, true);
            } else {
                relay.log(in, "Sys type " + type, "uid=" + o.uid + " dest=" + dest + ", not relayed, dropped");
            }
        } else {
            relay.log(in, len + " B", "unexpected length, dropped");
        }
    }

    /** The 67-byte clear hellos H1-H5 (and the all-zero H1 of a client without keys, type 0). */
    private void clearHello(Inbound in) {
        byte[] d = in.data();
        int type = d[Wire.HL_TYPE];
        String token = Wire.text(d, Wire.HL_OPENID);
        String txt = Wire.exact(d, Wire.HL_SYSTXT);
        Client c = type >= 2 && type <= 5 ? reg.client(token) : null;
        switch (type) {
            case 0, 1 -> {
                c = reg.issue();
                String note;
                if (type == 1) {
                    c.key = Wire.exact(d, Wire.HL_OPENID);
                    c.salt = txt;
                    note = "key+salt stored" + keyWarning(c);
                } else {
                    note = "no key in it, expecting H2-H4";
                }
                answer(in, "H" + type, Wire.hello(c.token, "", 1), "token " + Wire.shortTok(c.token) + " issued, " + note);
            }
            case 2 -> {
                String how = c == null ? "unknown token, new token " : "token ";
                if (c == null) c = reg.issue();
                answer(in, "H2", Wire.hello(c.token, "", 2), how + Wire.shortTok(c.token));
            }
            case 3, 4 -> {
                if (c == null) {
                    answer(in, "H" + type, Wire.hello("", "", 9), "unknown token " + Wire.shortTok(token));
                    return;
                }
                if (type == 3) c.key = txt;
                else c.salt = txt;
                answer(in, "H" + type, Wire.hello(c.token, "", type),
                        (type == 3 ? "key" : "salt") + " stored for " + Wire.shortTok(token) + keyWarning(c));
            }
            case 5 -> {
                boolean ok = c != null && c.hasKeys();
                answer(in, "H5", Wire.hello(ok ? c.token : "", "", ok ? 5 : 9),
                        (ok ? "known token " : "unknown token ") + Wire.shortTok(token));
            }
            default -> relay.log(in, "hello type " + type, "dropped");
        }
    }

    /** H7 (registration, FSysTxt = md5 of the signature) and the keep-alive (same, FSysTxt ""). */
    private void aesHello(Inbound in) throws Exception {
        byte[] d = in.data();
        String token = Wire.token(d);
        Client c = reg.client(token);
        if (c == null || !c.hasKeys()) {
            answer(in, "H7", Wire.hello("", "", 9), "unknown token " + Wire.shortTok(token));
            return;
        }
        byte[] plain;
        try {
            plain = Wire.decrypt(c.key, c.salt, d, Wire.TOKEN);
        } catch (Exception e) {
            // The stored key is not the client's: forget the token so that its next H5 gets 9 and
            // it registers afresh with H1.
            reg.forget(token);
            answer(in, "H7", Wire.hello("", "", 9), "does not decrypt with the key of " + Wire.shortTok(token)
                    + ", token forgotten");
            return;
        }
        String uid = plain.length == Wire.HL ? Wire.text(plain, Wire.HL_OPENID) : "";
        if (uid.isEmpty() || plain[Wire.HL_TYPE] != 7) {
            relay.log(in, "AES hello", "not a type 7 with a uid, dropped");
            return;
        }
        boolean keepAlive = Wire.text(plain, Wire.HL_SYSTXT).isEmpty();
        reg.bind(uid, c);
        reg.endpoint(uid, KnockRelay.CONTROL, in.from());
        answerAes(in, keepAlive ? "keep-alive" : "H7", c, Wire.hello(uid, "", 7),
                "uid=" + uid + " tok=" + Wire.shortTok(token) + (keepAlive ? " seen" : " registered"));
    }

    private static String keyWarning(Client c) {
        int k = c.key.length(), s = c.salt.length();
        boolean bad = (!c.key.isEmpty() && k != 16 && k != 24 && k != 32) || (!c.salt.isEmpty() && s != 16);
        return bad ? " (warning: key " + k + " B / salt " + s + " B, AES needs 16/24/32 and 16)" : "";
    }

    // ---- 50004: MessageSendLaterTask, "is X online?" ------------------------------------------

    private void presence(Inbound in) throws Exception {
        Opened o = open(in);
        if (o == null) return;
        if (o.plain.length != Wire.SYS || o.plain[Wire.SYS_TYPE] != 3) {
            relay.log(in, "presence", "not a TPacketSys type 3, dropped");
            return;
        }
        String x = Wire.text(o.plain, Wire.SYS_DEST);
        boolean online = reg.online(x);
        // The client only checks typepack == 1; anything else means "not online".
        answerAes(in, "Sys type 3", o.client, Wire.sys(x, o.uid, "", online ? 1 : 0),
                o.uid + " asks for " + x + ": " + (online ? "online" : "offline"));
    }

    // ---- 50003: ServiceLisenMessageThread (B's receive channel) -------------------------------

    private void messageReceive(Inbound in) throws Exception {
        Opened o = open(in);
        if (o == null) return;
        if (o.plain.length != Wire.SYS) {
            relay.log(in, o.plain.length + " B", "not a TPacketSys, dropped");
            return;
        }
        reg.endpoint(o.uid, KnockRelay.MSG_RECEIVE, in.from());
        int type = o.plain[Wire.SYS_TYPE];
        if (type == 0) {
            relay.log(in, "Sys type 0", "uid=" + o.uid + " message channel endpoint noted");
        } else if (ACKS.contains(type)) {
            forward(in, o, "Sys type " + type, Wire.text(o.plain, Wire.SYS_DEST), KnockRelay.MSG_SEND, false);
        } else {
            relay.log(in, "Sys type " + type, "uid=" + o.uid + ", not an answer to a sender, dropped");
        }
    }

    // ---- 50005: ServiceSendMessageThread (A's send channel) -----------------------------------

    private void messageSend(Inbound in) throws Exception {
        Opened o = open(in);
        if (o == null) return;
        reg.endpoint(o.uid, KnockRelay.MSG_SEND, in.from());
        int len = o.plain.length;
        if (len == Wire.SYS && o.plain[Wire.SYS_TYPE] == 4) {
            // "Get ready for a message from A": to B's 50000 if B is online (as the presence answer
            // says); B answers 4 there (control) and starts its 50003 listener.
            forward(in, o, "Sys type 4", Wire.text(o.plain, Wire.SYS_DEST), KnockRelay.CONTROL, true);
        } else if (len >= Wire.F_MIN) {
            // TPacketF (text 1/31/51/52, file name 32, batch check 6, end 34) and TPacketFLite
            // (file parts 30/33, speed probe 5: B answers each probe with 55, which comes back
            // through 50003, so A picks its part size from what really gets through).
            String dest = Wire.text(o.plain, Wire.F_DEST);
            int part = java.nio.ByteBuffer.wrap(o.plain).order(java.nio.ByteOrder.LITTLE_ENDIAN).getInt(0); // numpack
            if (o.plain[Wire.F_TYPE] == 30 && part == relay.losePart) {
                relay.losePart = 0;
                relay.log(in, "F type 30", "part " + part + " lost");
                return;
            }
            forward(in, o, "F type " + o.plain[Wire.F_TYPE], dest, KnockRelay.MSG_RECEIVE, false);
        } else {
            relay.log(in, len == Wire.SYS ? "Sys type " + o.plain[Wire.SYS_TYPE] : len + " B",
                    "uid=" + o.uid + ", not relayed, dropped");
        }
    }

    // ---- 50001 / 50002: RecordPlayCallAudioThread (audio in) and RecordAudioBuffer (audio out) --

    /** TPacketA type 1, at call start and every 10 s: notes where uid hears audio, echoes it back. */
    private void audioIn(Inbound in) throws Exception {
        Opened o = open(in);
        if (o == null) return;
        if (o.plain.length != Wire.A || o.plain[Wire.A_TYPE] != 1) {
            relay.log(in, o.plain.length + " B", "not a TPacketA type 1, dropped");
            return;
        }
        reg.endpoint(o.uid, KnockRelay.AUDIO_IN, in.from());
        // The client only logs this answer (any typepack 1 of 160 bytes or more).
        answerAes(in, "A type 1", o.client, o.plain, "uid=" + o.uid + " audio endpoint noted");
    }

    /** TPacketA type 2 + TPackOpus5 (two 20 ms Opus frames), every 40 ms: to FDest's 50001 endpoint. */
    private void audioOut(Inbound in) throws Exception {
        Opened o = open(in);
        if (o == null) return;
        if (o.plain.length != Wire.A + Wire.OPUS || o.plain[Wire.A_TYPE] != 2) {
            relay.log(in, o.plain.length + " B", "not a TPacketA type 2 with audio, dropped");
            return;
        }
        reg.endpoint(o.uid, KnockRelay.AUDIO_OUT, in.from());
        forward(in, o, "A type 2", Wire.text(o.plain, Wire.A_DEST), KnockRelay.AUDIO_IN, false);
    }

    // ---- common ---------------------------------------------------------------------------------

    /** A token-prefixed datagram decrypted with its sender's keys; uid = sender field or the token's uid. */
    private record Opened(Client client, byte[] plain, String uid) {
    }

    /** Decrypts a token-prefixed datagram, or logs why not and returns null (the relay drops it). */
    private Opened open(Inbound in) {
        byte[] d = in.data();
        if (d.length <= Wire.TOKEN || (d.length - Wire.TOKEN) % 16 != 0) {
            relay.log(in, d.length + " B", "not token + AES, dropped");
            return null;
        }
        String token = Wire.token(d);
        Client c = reg.client(token);
        if (c == null || !c.hasKeys()) {
            relay.log(in, d.length + " B", "unknown token " + Wire.shortTok(token) + ", dropped");
            return null;
        }
        byte[] plain;
        try {
            plain = Wire.decrypt(c.key, c.salt, d, Wire.TOKEN);
        } catch (Exception e) {
            relay.log(in, d.length + " B", "does not decrypt with the key of " + Wire.shortTok(token) + ", dropped");
            return null;
        }
        String uid = Wire.sender(in.port(), plain);
        if (uid.isEmpty()) uid = c.uid;
        if (c.uid.isEmpty() && !uid.isEmpty()) reg.bind(uid, c);
        return new Opened(c, plain, uid);
    }

    /**
     * Relays o's plaintext unchanged to dest's endpoint on port: encrypted with dest's keys, no token
     * prefix, sent from the socket of port. Dropped if dest has no keys or no endpoint on port, or,
     * with needOnline, was not seen on 50000 lately. Logs "... <uid> -> <dest>, <n> B ...".
     */
    private void forward(Inbound in, Opened o, String what, String dest, int port, boolean needOnline) throws Exception {
        String route = o.uid + " -> " + (dest.isEmpty() ? "(no dest)" : dest) + ", " + o.plain.length + " B";
        Client c = reg.keys(dest);
        InetSocketAddress to = c == null ? null : relay.endpoint(dest, port);
        String drop = c == null ? "dest unknown" : needOnline && !reg.online(dest) ? "dest offline"
                : to == null ? "dest has no " + port + " endpoint" : null;
        if (drop != null) {
            relay.log(in, what, route + ": " + drop + ", dropped");
            return;
        }
        byte[] out = Wire.encrypt(c.key, c.salt, o.plain);
        relay.send(port, to, out);
        relay.log(in, what, route + " -> " + port + " -> " + to + " (" + out.length + " B AES)");
    }

    /** Answers a clear hello from the port it came to; logs "... -> <typepack>". */
    private void answer(Inbound in, String what, byte[] hello, String note) {
        relay.send(in.port(), in.from(), hello);
        relay.log(in, what, note + " -> " + hello[Wire.HL_TYPE]);
    }

    /** Encrypts with the client's keys, answers from the port it came to; logs "... -> <typepack> (n B AES)". */
    private void answerAes(Inbound in, String what, Client c, byte[] plain, String note) throws Exception {
        byte[] reply = Wire.encrypt(c.key, c.salt, plain);
        relay.send(in.port(), in.from(), reply);
        relay.log(in, what, note + " -> " + Wire.type(plain) + " (" + reply.length + " B AES)");
    }
}
