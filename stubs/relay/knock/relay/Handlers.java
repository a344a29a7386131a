// Stand-in for Knock's relay server (the real one is not available), written from the client's
// code for local runs and tests; loopback only.
// Handlers.java: what the relay does per port. This step: registration and keep-alive (50000),
// presence (50004), endpoint bookkeeping for the message channels (50003, 50005). Message and call
// relaying are not implemented yet; they go into the marked places below.
package knock.relay;

import java.util.Map;
import knock.relay.KnockRelay.Inbound;
import knock.relay.KnockRelay.PortHandler;
import knock.relay.Registry.Client;

final class Handlers {
    private final KnockRelay relay;
    private final Registry reg;

    Handlers(KnockRelay relay, Registry reg) {
        this.relay = relay;
        this.reg = reg;
    }

    void install(Map<Integer, PortHandler> table) {
        table.put(KnockRelay.CONTROL, this::control);
        table.put(KnockRelay.MSG_RECEIVE, this::messageReceive);
        table.put(KnockRelay.PRESENCE, this::presence);
        table.put(KnockRelay.MSG_SEND, this::messageSend);
        // 50001 / 50002 (call audio): no handler yet, KnockRelay logs and drops.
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
            // Later: type 4 -> A's 50005 endpoint, types 10-20/30 -> FSysDest's 50000 endpoint.
            relay.log(in, "Sys type " + type, "uid=" + o.uid + " dest=" + Wire.text(o.plain, Wire.SYS_DEST)
                    + ", seen; relaying not implemented yet");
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

    private void messageReceive(Inbound in) {
        Opened o = open(in);
        if (o == null) return;
        if (o.plain.length != Wire.SYS) {
            relay.log(in, o.plain.length + " B", "not a TPacketSys, dropped");
            return;
        }
        reg.endpoint(o.uid, KnockRelay.MSG_RECEIVE, in.from());
        int type = o.plain[Wire.SYS_TYPE];
        // Later: type != 0 -> E_A(plaintext) to FSysDest's 50005 endpoint.
        relay.log(in, "Sys type " + type, "uid=" + o.uid + " message channel endpoint noted"
                + (type == 0 ? "" : "; relaying not implemented yet"));
    }

    // ---- 50005: ServiceSendMessageThread (A's send channel) -----------------------------------

    private void messageSend(Inbound in) {
        Opened o = open(in);
        if (o == null) return;
        reg.endpoint(o.uid, KnockRelay.MSG_SEND, in.from());
        int len = o.plain.length;
        String what = len == Wire.SYS ? "Sys type " + o.plain[Wire.SYS_TYPE]
                : len >= Wire.F_MIN ? "F type " + o.plain[Wire.F_TYPE] : len + " B";
        // Later: Sys type 4 -> FSysDest's 50000 endpoint; F/FLite -> FDest's 50003 endpoint.
        relay.log(in, what, "uid=" + o.uid + " send endpoint noted; relaying not implemented yet");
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
        String uid = Wire.sender(plain);
        if (uid.isEmpty()) uid = c.uid;
        if (c.uid.isEmpty() && !uid.isEmpty()) reg.bind(uid, c);
        return new Opened(c, plain, uid);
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
        relay.log(in, what, note + " -> " + plain[plain.length - 1] + " (" + reply.length + " B AES)");
    }
}
