package ru.ixbevex.Knock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;

import knock.relay.KnockRelay;
import ru.ixbevex.Knock.host.HostDevices;
import ru.ixbevex.Knock.host.KnockHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Messages between two devices on the relay stand-in: device A is this test's app, device B a
 * second JVM running the launcher (KnockHost) with an actions file. A sends through its chat
 * screen and ServiceSendMessageThread; B's printed lines show what it received.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    // Not 127.0.0.1 (the start command's relay) nor 127.0.0.2 (StartTest's)
    private static final String HOST = "127.0.0.3";
    /**
     * This port is passed to the relay through a system property and written into InetCheck, so
     * both sides use the same one.
     */
    private static final int HTTP_PORT = 18083;
    private static final String OFFLINE = "0123456789abcdef0123456789abcdef"; // a contact never online
    private final Application app = RuntimeEnvironment.getApplication();
    private KnockRelay relay;
    private ProvideBase base;
    private ServiceController<LisenService> lisen;
    private ServiceController<ServiceSendMessageThread> sender;
    private ActivityController<ChatActivity> chat;
    private DeviceB b;
    private int startId;

    @Before
    public void setUp() throws Exception {
        // Set before KnockRelay.start, matching the port written into InetCheck below.
        System.setProperty("knock.relay.http.port", String.valueOf(HTTP_PORT));
        relay = KnockRelay.start(HOST);
        // commit() writes synchronously, so the settings are in place before any service reads
        // them.
        app.getSharedPreferences("knock", Context.MODE_PRIVATE).edit()
                .putInt("AutoGetIp", 0).putString("InetCheck", HOST + ":" + HTTP_PORT).commit();
        // These fields are static and may be left over from earlier tests in the same JVM.
        MainActivity.mLisenService = null;
        ProvideBase.openid = ""; // a fresh install, whatever ran before in this sandbox
        base = new ProvideBase(app);
        // Written before the listener starts, so it connects to this relay.
        base.WriteIpServers(HOST);
        startLisen();
    }

    @After
    public void tearDown() {
        // B closes first and the relay last, after everything that talks to it.
        if (b != null) b.close();
        if (chat != null) chat.pause().stop().destroy();
        if (sender != null) sender.destroy();
        if (lisen != null) lisen.destroy();
        relay.close();
    }

    // ---- device A ----

    private void startLisen() throws Exception {
        lisen = Robolectric.buildService(LisenService.class).create();
        // Registering gives A its openid, which later tests use as A's uid.
        await("A registered", 10000, () -> relay.isOnline(ProvideBase.openid));
    }

    /** The send service running (so the chat binds it) and A's new chat open, while B starts. */
    private void openChat() {
        sender = Robolectric.buildService(ServiceSendMessageThread.class).create();
        // Robolectric binds nothing by itself. This hands the chat the binder of the service built
        // just above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceSendMessageThread.class), sender.get().onBind(null));
        ChatActivity.TitleChat = "Bob";
        ChatActivity.UidChater = "";
        ChatActivity.IdChat = ""; // a new chat: the first message makes it
        ChatActivity.resumeChat = false;
        // setup() runs create, start and resume.
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class)).setup();
        idle(0);
    }

    /** B as a contact, the chat's peer (as the contact list sets it before opening the chat). */
    private void chatWith(String uid) {
        base.SaveContact("Bob", uid, "1", "", "");
        ChatActivity.UidChater = uid;
    }

    /** Types and sends with the chat screen; the send service gets its start command. */
    private String send(String text) {
        ((TextView) chat.get().findViewById(R.id.edittext_chatbox)).setText(text);
        chat.get().findViewById(R.id.button_chatbox_send).performClick();
        idle(0);
        // Robolectric only records the service start, so the test delivers that intent itself.
        Intent start = ChatActivityTest.nextSend(app);
        assertNotNull("the chat starts the send service", start);
        // Each start gets a new, increasing id, as the system would give.
        sender.withIntent(start).startCommand(0, ++startId);
        return start.getStringExtra("id_message");
    }

    /** Waits for the send service's answer to the chat (IdMessage or IdMessage_False) and gives it. */
    private String awaitChatAnswer(String extra, long ms) throws Exception {
        Intent[] answer = new Intent[1];
        await("the chat gets " + extra, ms, () -> {
            // Drains every recorded activity start and keeps the last one with the extra; the
            // others are dropped.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.hasExtra(extra)) answer[0] = i;
            }
            return answer[0] != null;
        });
        String id = answer[0].getStringExtra(extra);
        chat.newIntent(answer[0]); // the chat takes the extra off
        return id;
    }

    private int shownState(String id) {
        MessageListRecyclerAdapter adapter = (MessageListRecyclerAdapter)
                ((androidx.recyclerview.widget.RecyclerView) chat.get().findViewById(R.id.reyclerview_message_list)).getAdapter();
        // Gives the state shown for the message: 1 pending, 0 delivered.
        return adapter.getSendLaterMessageInPosition(adapter.getItemIdByMessageId(id));
    }

    private String bOnline() throws Exception {
        String uid = b.awaitUid();
        // B's uid shows in its log before the relay lists B as online.
        await("B registered", 30000, () -> relay.isOnline(uid));
        return uid;
    }

    /** A sends text (and a file) to B, and sees it delivered. */
    private String sendDelivered(String text, File file) throws Exception {
        openChat();
        chatWith(bOnline());
        if (file != null) chat.newIntent(new Intent(app, ChatActivity.class).putExtra("PathFile", file.getAbsolutePath()));
        String id = send(text);
        assertEquals(1, base.LoadChatMessageOne(id).getSendLater()); // pending until delivered
        assertEquals(id, awaitChatAnswer("IdMessage", 40000));
        assertEquals(0, base.LoadChatMessageOne(id).getSendLater()); // UpdateChatMessage
        assertEquals(0, shownState(id));
        return id;
    }

    /** Runs the main looper (and its clock) for ms, in real time. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void await(String what, long ms, BooleanSupplier condition) throws InterruptedException {
        // Each round moves the main looper's clock 50 ms and sleeps 50 ms, so the two clocks stay
        // roughly in step. The limit counts rounds, not time spent in the condition.
        for (long t = 0; !condition.getAsBoolean(); t += 50) {
            if (t > ms) fail("no " + what + " after " + ms + " ms");
            idle(50);
            Thread.sleep(50);
        }
    }

    // ---- the jobs ----

    @Test
    public void aTextArrivesIsDeliveredAndItsNotificationOpensItsChat() throws Exception {
        b = new DeviceB("notification Тук-тук 120000", "notification-tap Тук-тук", "wait-text Тук-тук 10000", "print", "quit");
        String id = sendDelivered("Тук-тук", null);
        assertEquals("Тук-тук", base.LoadChatMessageOne(id).getMessageText());
        b.assertDone();
        // B stored it in a new chat with A (named by A's uid: no contact) and notified
        b.assertLine("[host] notification: " + ProvideBase.openid + " | Тук-тук");
        // the tap: MainActivity gets IdMessageChatRun and opens that chat, titled A's uid
        b.assertLine("[host] new intent to ru.ixbevex.Knock.MainActivity");
        b.assertLine("[host] start activity ru.ixbevex.Knock.ChatActivity");
        b.assertLine("[host] screen ru.ixbevex.Knock.ChatActivity");
        b.assertLine("[host]   text_message_body: Тук-тук");
        b.assertLine("[host]   " + ProvideBase.openid);
    }

    @Test
    public void eachMessageNotificationOpensItsOwnChat() throws Exception {
        // Two messages from different senders, each placed in a chat of its own.
        String fromBob = base.InsertNewMessage("Привет", ProvideBase.openid, "b".repeat(32), new Date(), (byte) 1, (byte) 0, (byte) 0);
        String fromCarol = base.InsertNewMessage("Здравствуй", ProvideBase.openid, "c".repeat(32), new Date(), (byte) 1, (byte) 0, (byte) 0);
        new NotifyAll().createNotification("Bob", "Привет", fromBob, false); // as ServiceLisenMessageThread does
        new NotifyAll().createNotification("Carol", "Здравствуй", fromCarol, false);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the older one still opens Bob's message (MainActivity opens its chat)
        Intent tap = shadowOf(shadowOf(manager).getNotification(Integer.parseInt(fromBob)).contentIntent).getSavedIntent();
        assertEquals(fromBob, tap.getStringExtra("IdMessageChatRun"));
        assertNotEquals(base.FindIdChat(fromBob), base.FindIdChat(fromCarol));
    }

    @Test
    public void aFileSentAsTheOtherListenerTurnsFifteenSecondsOldArrives() throws Exception {
        String listener = "[ServiceLisenMessageThread]: ";
        b = new DeviceB("notification Первое 120000", "notification Второе 120000", "quit");
        openChat();
        chatWith(bOnline());
        String first = send("Первое");
        // Timing starts only after B's listener has logged its connection.
        await("B's message listener started", 30000, () -> b.lines.stream().anyMatch(l -> l.contains(listener + "[LisenConnect] Поключились")));
        long started = System.currentTimeMillis();
        assertEquals(first, awaitChatAnswer("IdMessage", 40000));
        // B's listener checks, every 15 s, whether to stop; the file goes as it has just checked
        await("15 s", 20000, () -> System.currentTimeMillis() > started + 15000);
        int seen = b.lines.size();
        // Only lines after the count taken above count, so earlier loop lines cannot match.
        await("B's listener's next loop", 10000, () -> b.lines.subList(seen, b.lines.size()).stream()
                .anyMatch(l -> l.contains(listener + "[while] Слушаем сервер")));
        chat.newIntent(new Intent(app, ChatActivity.class).putExtra("PathFile", picture().getAbsolutePath()));
        String second = send("Второе");
        assertEquals(second, awaitChatAnswer("IdMessage", 40000));
        assertEquals(0, shownState(second));
        b.assertDone(); // both notified
        sender.destroy(); // two start commands, one release
        // After two starts and one destroy, the lock must not stay held.
        assertFalse("the send service's wake lock is let go", sender.get().wakeLock.isHeld());
        sender = null;
    }

    @Test
    public void aPictureArrivesWholeThoughAPartIsLostSavedAndOpens() throws Exception {
        File picture = picture();
        b = new DeviceB("notification Фото 120000", "notification-tap Фото", "wait-text Фото 10000",
                "ls Download/Knock/KnockImage", "tap reyclerview_message_list 1 imageLoadMessage", "print", "quit");
        relay.losePart = 1; // its (only) part is lost on the way: B asks for it (8) and A resends it (33)
        String id = sendDelivered("Фото", picture);
        // The relay counts the loss down, so 0 shows the part was dropped exactly once.
        assertEquals(0, relay.losePart);
        assertEquals(Arrays.asList(picture.getAbsolutePath()), base.LoadChatMessageOne(id).FileList);
        b.assertDone();
        // saved under B's PathStorageImage with its size, listed in the chat's FileList and shown
        b.assertLine("[host]   ", ".png " + picture.length());
        b.assertLine("FileName [", "/Knock/KnockImage/");
        b.assertLine("[host] start activity ru.ixbevex.Knock.ImageViewActivity");
        b.assertLine("[host] screen ru.ixbevex.Knock.ImageViewActivity");
    }

    @Test
    public void aVoiceMessageIsRecordedSentAndPlayedOnTheOtherDevice() throws Exception {
        File tone = new File(app.getCacheDir(), "tone.wav"), heard = File.createTempFile("knock-b-speaker", ".wav");
        heard.deleteOnExit();
        HostDevices.install(app);
        // A tone is fed to A's microphone in place of a voice.
        HostDevices.sine(tone.getPath(), 440, 0.4, 1);
        HostDevices.mic(tone.getPath(), true);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        b = new DeviceB("speaker " + heard, "notification Голосовое 120000", "notification-tap Голосовое",
                "wait 2000", "tap reyclerview_message_list 1 floatActionPlay", "wait 5000", "quit");
        openChat();
        chatWith(bOnline());
        chat.get().findViewById(R.id.buttVoiceFile).performClick(); // records
        // Records for about three seconds, moving the looper and real time together.
        for (int i = 0; i < 30; i++) { idle(100); Thread.sleep(100); }
        chat.get().findViewById(R.id.buttVoiceFile).performClick(); // stops and sends
        Intent[] start = new Intent[1];
        await("the voice message sent", 10000, () -> (start[0] = ChatActivityTest.nextSend(app)) != null);
        sender.withIntent(start[0]).startCommand(0, ++startId);
        String id = start[0].getStringExtra("id_message");
        assertEquals(id, awaitChatAnswer("IdMessage", 40000));
        assertTrue(base.LoadChatMessageOne(id).FileList.get(0).endsWith(".voice"));
        b.assertDone();
        b.assertLine("[host] notification: ", "[Голосовое сообщение]");
        double[] level = HostDevices.level(heard.getPath(), 1); // B's speaker played the tone
        assertTrue("level " + level[0], level[0] > 0.1);
        // The tone must be loud enough, above 0.1, and its frequency within 60 Hz of 440.
        assertEquals(440, level[1], 60);
    }

    @Test
    public void aMessageToAnOfflineContactIsKeptAndSentWhenItComesOnline() throws Exception {
        b = new DeviceB("notification Ты тут? 180000", "quit");
        String uidB = bOnline();
        // B drops off: its process is frozen and the relay, started anew, knows only A again
        b.signal("STOP");
        // A's listener stops before the relay closes and restarts on the new relay. Only A
        // registers again.
        lisen.destroy();
        relay.close();
        relay = KnockRelay.start(HOST);
        startLisen();
        openChat();
        chatWith(uidB);
        String id = send("Ты тут?");
        assertEquals(id, awaitChatAnswer("IdMessage_False", 40000));
        assertEquals(1, base.LoadChatMessageOne(id).getSendLater()); // kept to be sent later
        assertEquals(1, shownState(id));
        // B's uid is now the one uid with a pending message.
        assertEquals(Arrays.asList(uidB), base.LoadUidChatSendLater());
        assertFalse(relay.isOnline(uidB));

        // The user leaves the chat; the idle send service stops itself and, unbound, is gone
        chat.pause().stop().destroy();
        chat = null;
        b.signal("CONT"); // B is back: its keep-alive finds the relay anew and registers
        await("B online again", 60000, () -> relay.isOnline(uidB));
        // With no chat bound, the service has to stop on its own.
        await("the send service stopped", 20000, () -> shadowOf(sender.get()).isStoppedBySelf());
        sender.destroy();
        // A fresh service instance takes the deferred start.
        sender = Robolectric.buildService(ServiceSendMessageThread.class).create();
        // A's listener thread runs MessageSendLaterTask 5 min (real time) after its start and every
        // 5 min: presence query on 50004, then a send service start per pending message. The test
        // runs it now, on that thread, with the uids the thread would load.
        sendLater(base.LoadUidChatSendLater()).execute();
        Intent[] deferred = new Intent[1];
        await("the deferred send", 20000, () -> (deferred[0] = ChatActivityTest.nextSend(app)) != null);
        assertEquals(id, deferred[0].getStringExtra("id_message"));
        // A deferred send does not come from the chat.
        assertFalse(deferred[0].getBooleanExtra("type_sender_chat", true));
        sender.withIntent(deferred[0]).startCommand(0, ++startId);
        await("delivered", 40000, () -> base.LoadChatMessageOne(id).getSendLater() == 0);
        b.assertDone();
        b.assertLine("[host] notification: " + ProvideBase.openid + " | Ты тут?");
    }

    @Test
    public void aPendingMessageGoesToAContactAskedForAfterFourOthers() throws Exception {
        // four contacts offline, then one online (the relay's only one here: A itself)
        String id = base.InsertNewMessage("Ты тут?", ProvideBase.openid, ProvideBase.openid, new Date(), (byte) 0, (byte) 0, (byte) 1);
        // The order matters: four offline uids come first, and A's own uid, the only one online,
        // comes fifth.
        sendLater(new ArrayList<>(Arrays.asList("1".repeat(32), "2".repeat(32), "3".repeat(32), "4".repeat(32), ProvideBase.openid))).execute();
        Intent[] deferred = new Intent[1];
        await("the deferred send", 20000, () -> (deferred[0] = ChatActivityTest.nextSend(app)) != null);
        assertEquals(id, deferred[0].getStringExtra("id_message"));
    }

    @Test
    public void aQueuedMessageMissingFromTheBaseHoldsUpNoOther() throws Exception {
        openChat();
        chatWith(OFFLINE);
        // Id "-1" is not in the base. The real message sent next must still get its answer.
        sender.withIntent(new Intent(app, ServiceSendMessageThread.class).putExtra("id_message", "-1")
                .putExtra("uid_chater", OFFLINE).putExtra("type_sender_chat", true)).startCommand(0, ++startId);
        String id = send("Ты тут?");
        assertEquals(id, awaitChatAnswer("IdMessage_False", 40000));
    }

    @Test
    public void theSendServiceStopsOnlyWhenBothItsQueuesAreIdle() throws Exception {
        openChat();
        chatWith(OFFLINE); // each send to it tries for about 13 s
        String first = send("Ты тут?");
        assertEquals(first, awaitChatAnswer("IdMessage_False", 40000));
        String later = base.InsertNewMessage("Ау", OFFLINE, ProvideBase.openid, new Date(), (byte) 0, (byte) 0, (byte) 1);
        sender.withIntent(new Intent(app, ServiceSendMessageThread.class).putExtra("id_message", later)
                .putExtra("uid_chater", OFFLINE)).startCommand(0, ++startId); // a deferred send
        // The chat's listener ends after 7 s idle. The deferred send is still running, so the
        // service must not stop yet.
        await("the chat's listener idle past its 7 s", 15000, () -> !sender.get().lisenMessageForSendChat.isAlive());
        assertFalse("stopped while the deferred send goes on", shadowOf(sender.get()).isStoppedBySelf());
        assertEquals(later, awaitChatAnswer("IdMessage_False", 40000));
        await("the send service stopped", 20000, () -> shadowOf(sender.get()).isStoppedBySelf());
    }

    @Test
    public void aBoundClientQueuesMessagesBeforeAnyStart() throws Exception {
        sender = Robolectric.buildService(ServiceSendMessageThread.class).create();
        IRemInterfaceSendService bound = IRemInterfaceSendService.Stub.asInterface(sender.get().onBind(null));
        // These calls go through the binder before any start command. Both must be queued, in
        // order.
        bound.newMessageSend("7", "1", OFFLINE, "Bob", true);
        bound.newMessageSend("8", "1", OFFLINE, "Bob", true);
        assertEquals(2, sender.get().listWorkChatSend.size());
        assertEquals("8", sender.get().listWorkChatSend.get(1).id_message);
    }

    @Test
    public void aMessageWhoseAttachedFileIsGoneIsNotSent() throws Exception {
        b = new DeviceB("wait 120000", "quit");
        File picture = picture();
        openChat();
        chatWith(bOnline());
        chat.newIntent(new Intent(app, ChatActivity.class).putExtra("PathFile", picture.getAbsolutePath()));
        assertTrue(picture.delete()); // removed after it was attached
        String id = send("Фото");
        assertEquals(id, awaitChatAnswer("IdMessage_False", 40000));
        // The message stays pending.
        assertEquals(1, base.LoadChatMessageOne(id).getSendLater());
    }

    /** ServiceLisenThread's MessageSendLaterTask for these uids, on A's listener thread. */
    @SuppressWarnings("unchecked")
    private static AsyncTask<String, ?, ?> sendLater(ArrayList<String> uids) throws Exception {
        // The task class is inner and not accessible from here, so it is reached by reflection.
        // Its constructor takes the outer ServiceLisenThread first, which startLisen has running.
        Constructor<?> task = Class.forName(ServiceLisenThread.class.getName() + "$MessageSendLaterTask")
                .getDeclaredConstructor(ServiceLisenThread.class, ArrayList.class);
        task.setAccessible(true);
        return (AsyncTask<String, ?, ?>) task.newInstance(LisenService.serviceLisen, uids);
    }

    /** A PNG whose size leaves no last part under 27 bytes (protocol.md §7.6). */
    private File picture() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A gradient, so the picture is not a run of identical pixels.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) bitmap.setPixel(x, y, Color.rgb(x * 4, y * 5, 128));
        File file = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // For example, a remainder of 10 becomes 42 once the 32 zero bytes are added.
            long rest = file.length() % 764;
            if (rest > 0 && rest < 27) out.write(new byte[32]); // after IEND: still the same picture
        }
        return file;
    }

    /**
     * Device B: the launcher in a second JVM (a fresh install on the same relay) playing actions,
     * its output kept line by line.
     */
    static final class DeviceB implements AutoCloseable {
        final Process process;
        /**
         * The reader thread appends while the test thread reads.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        volatile String uid;

        DeviceB(String... actions) throws IOException {
            Path file = Files.createTempFile("knock-b", ".txt");
            file.toFile().deleteOnExit();
            Files.write(file, Arrays.asList(actions), StandardCharsets.UTF_8);
            List<String> cmd = KnockHost.deviceCommand(HOST, HTTP_PORT, file.toString(),
                    "-XX:TieredStopAtLevel=1"); // it starts faster
            // Stderr is merged, so its lines are kept too and that pipe never fills up unread.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                        Matcher m = KnockHost.UID_LINE.matcher(line);
                        // Only the first uid line counts.
                        if (uid == null && m.find()) uid = m.group(1);
                    }
                } catch (IOException e) {
                    lines.add("(read: " + e + ")");
                }
            }, "device-b-out");
            // A daemon thread, so a blocked read cannot keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
        }

        /** B's uid, from its LisenService's log. */
        String awaitUid() throws Exception {
            // Stops waiting if B dies, so the check below shows its output.
            await("B's uid", 90000, () -> uid != null || !process.isAlive());
            assertTrue("B runs\n" + tail(), process.isAlive());
            return uid;
        }

        void signal(String sig) throws Exception {
            // Uses the system kill command. A nonzero exit status fails the test.
            assertEquals(0, new ProcessBuilder("kill", "-" + sig, String.valueOf(process.pid())).start().waitFor());
        }

        void assertDone() throws Exception {
            // Up to 1800 rounds of about 100 ms, roughly three minutes.
            for (int i = 0; i < 1800 && process.isAlive(); i++) {
                idle(50); // A's side goes on meanwhile (acks, its looper)
                Thread.sleep(50);
            }
            assertFalse("B still runs\n" + tail(), process.isAlive());
            assertEquals("B's exit status\n" + tail(), 0, process.waitFor());
        }

        /** A line of B's output that contains all the parts. */
        void assertLine(String... parts) {
            for (String line : lines) {
                if (Arrays.stream(parts).allMatch(line::contains)) return;
            }
            fail("B printed no line with " + Arrays.toString(parts) + "\n" + tail());
        }

        String tail() {
            StringBuilder s = new StringBuilder();
            // Keeps only the launcher's own lines.
            for (String line : lines) if (line.startsWith("[host]")) s.append(line).append('\n');
            return s.toString();
        }

        @Override
        public void close() {
            if (process.isAlive()) {
                // Kills B outright, then waits at most 10 s. An interrupt is passed on by
                // restoring the flag.
                process.destroyForcibly();
                try {
                    process.waitFor(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
