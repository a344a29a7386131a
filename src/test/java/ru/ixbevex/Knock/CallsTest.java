/*
 * Runs whole voice calls through a KnockRelay on a loopback address. Device A is this JVM's
 * LisenService, MainActivity, CallActivity and CallServiceForeground, driven by Robolectric
 * controllers. The peer devices are separate processes built from KnockHost.deviceCommand and fed
 * an actions file. step() advances A's main looper by real elapsed time and turns each activity or
 * service A asked to start or stop into a controller call; await() repeats step() until a
 * condition holds. Each test then checks A's screens, notifications, wake locks and stored call
 * history, and the lines the peers print.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;

import knock.relay.KnockRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import ru.ixbevex.Knock.host.HostDevices;
import ru.ixbevex.Knock.host.KnockHost;

/**
 * Voice calls over the relay stand-in between device A (this test's app) and devices B, C
 * (KnockHost processes with actions files): answer by drag or notification, not online, reject,
 * busy, sound both ways, speaker, pause, hang-ups, a missed call, the histories and their clearing,
 * what the call screen holds (headset state, wake locks, receiver).
 */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    private static final String HOST = "127.0.0.4"; // 127.0.0.1-3: other tests, start command
    /**
     * Passed to the relay as a system property and to A through the InetCheck preference.
     */
    private static final int HTTP_PORT = 18084;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every process started by device() is added here, so tearDown can destroy it.
     */
    private final List<Process> devices = new ArrayList<>();
    private KnockRelay relay;
    private ProvideBase base;
    private File dir;
    private ServiceController<LisenService> service;
    private ServiceController<CallServiceForeground> fgs;
    /**
     * Null until a test builds it; tearDown closes whichever are set.
     */
    private ActivityController<MainActivity> main;
    /**
     * Replaced by step() whenever a new call screen starts after the previous one was destroyed.
     */
    private ActivityController<CallActivity> call;
    /**
     * Incremented by step() each time it destroys a finishing call screen; tests compare it with
     * the number of calls expected to have ended.
     */
    private int callsClosed;
    /**
     * nanoTime of the previous step, so each step advances the looper by the real time that has
     * passed.
     */
    private long lastStep;

    @Before
    public void setUp() throws Exception {
        // Must be set before KnockRelay.start reads the port.
        System.setProperty("knock.relay.http.port", String.valueOf(HTTP_PORT));
        relay = KnockRelay.start(HOST);
        dir = KnockHost.mountStorage().toFile();
        // These statics outlive a test, so they are cleared before ProvideBase and LisenService
        // are built.
        ProvideBase.PathStorageMain = "";
        ProvideBase.openid = "";
        MainActivity.mLisenService = null;
        app.getSharedPreferences("knock", Context.MODE_PRIVATE).edit()
                .putInt("AutoGetIp", 0).putString("InetCheck", HOST + ":" + HTTP_PORT).commit();
        base = new ProvideBase(app);
        base.WriteIpServers(HOST);
        // Granted by default; some tests deny them again before starting A.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        HostDevices.install(app);
        lastStep = System.nanoTime();
    }

    @After
    public void tearDown() {
        // The call screen is destroyed only if step() has not already done it.
        if (call != null && !call.get().isDestroyed()) call.pause().stop().destroy();
        if (main != null) main.pause().stop().destroy();
        if (fgs != null) fgs.destroy();
        if (service != null) service.destroy();
        for (Process p : devices) {
            p.destroy();
            try {
                p.waitFor(10, java.util.concurrent.TimeUnit.SECONDS); // gone before the next test starts its own
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Closed last, after every peer process has exited or its wait has timed out.
        relay.close();
    }

    // ---- device A: this JVM, driven as the launcher drives a device ----

    /** A's LisenService, registered with the relay; its binder answers the app's binds. */
    private String startA() throws Exception {
        // Only onCreate runs; A's service is never sent a start command.
        service = Robolectric.buildService(LisenService.class).create();
        // Binding to LisenService returns this instance's binder, so activities that bind get this
        // same service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LisenService.class),
                service.get().onBind(null));
        // Read after onCreate, once the service has set openid.
        String uid = ProvideBase.openid;
        assertTrue("A registers", await(20000, () -> relay.isOnline(uid)));
        return uid;
    }

    /** Runs A's main looper in real time and does what the app asked: call screens, the call service. */
    private void step() {
        long now = System.nanoTime();
        // Example: 35 ms since the last step advances the looper 35 ms, so timers A posted fire
        // close to their real times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now - lastStep) / 1_000_000));
        lastStep = now;
        // Drains every activity started since the last step; only CallActivity intents are acted
        // on.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() == null || !i.getComponent().getClassName().equals(CallActivity.class.getName())) continue; // a permission request has none
            // A new screen is built if none exists or the last one is destroyed; otherwise the
            // intent goes to the live screen through onNewIntent.
            if (call == null || call.get().isDestroyed()) call = Robolectric.buildActivity(CallActivity.class, i).setup();
            else call.newIntent(i);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (!i.getComponent().getClassName().equals(CallServiceForeground.class.getName())) continue;
            if (fgs == null) fgs = Robolectric.buildService(CallServiceForeground.class, i).create();
            // Every start intent is delivered to the one service instance, with flags 0 and
            // startId 1.
            fgs.withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            // A stopService request destroys the service and clears fgs, so the next start builds
            // a fresh one.
            if (fgs != null && i.getComponent().getClassName().equals(CallServiceForeground.class.getName())) {
                fgs.destroy();
                fgs = null;
            }
        }
        // Under Robolectric, finish() does not destroy the activity, so step() drives the rest of
        // its lifecycle and counts the close.
        if (call != null && call.get().isFinishing() && !call.get().isDestroyed()) {
            call.pause().stop().destroy();
            callsClosed++;
        }
        // Runs whatever those lifecycle calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean await(long ms, BooleanSupplier condition) throws InterruptedException {
        // Example: ms = 2000 gives about 100 rounds at most, fewer when steps take longer than 20
        // ms; the condition is checked once more after the deadline.
        long end = System.nanoTime() + ms * 1_000_000;
        while (System.nanoTime() < end) {
            step();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    private boolean talking() {
        // Only a running call shows hh:mm:ss, such as "00:00:05"; the not-online, rejected and
        // busy texts do not match.
        return shown(R.id.txtTimer).matches("\\d\\d:\\d\\d:\\d\\d");
    }

    private String shown(int id) {
        // Needs a call screen to exist, so callers check only after one has opened.
        return ((TextView) call.get().findViewById(id)).getText().toString();
    }

    /** A calls the first contact from the contact row's call button. */
    private void callFromContactRow(String name, String uid) throws Exception {
        // Saved before MainActivity is built, so the contact list shows it as row 0 when first
        // loaded.
        base.SaveContact(name, uid, "3", "", "K3yK3yK3yK3yK3yK3yK3yK3yK3yK3yK3");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        step();
        ListView contacts = main.get().findViewById(R.id.ListContacts);
        // Row 0 exists as a child only after setup and the step above have laid the list out.
        contacts.getChildAt(0).findViewById(R.id.floatingActionButtonCall).performClick();
        assertTrue("A's call screen", await(2000, () -> call != null));
    }

    private static int seconds(String hhmmss) {
        // Example: "00:01:05" gives 65.
        return java.time.LocalTime.parse(hhmmss).toSecondOfDay();
    }

    // ---- device B: a KnockHost process ----

    /** A device's host lines and uid, as they come. */
    private static final class Device {
        /**
         * The reader thread appends while the test thread streams over it, so a copy-on-write list
         * is used.
         */
        final List<String> out = new CopyOnWriteArrayList<>();
        String uid;
    }

    /** Starts a device with these actions (then it runs on); its output also goes to target/calls-NAME.log. */
    private Device device(String name, String props, String... actions) throws Exception {
        File file = new File(dir, name + ".txt");
        Files.write(file.toPath(), Arrays.asList(actions), StandardCharsets.UTF_8);
        // An empty props string adds no arguments; otherwise it is split on single spaces.
        List<String> cmd = KnockHost.deviceCommand(HOST, HTTP_PORT, file.getPath(), props.isEmpty() ? new String[0] : props.split(" "));
        // stderr is merged into stdout, so one reader sees and logs everything.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        devices.add(p);
        Device d = new Device();
        File log = new File("target/calls-" + name + ".log");
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
                 java.io.PrintWriter w = new java.io.PrintWriter(log, "UTF-8")) {
                for (String line; (line = r.readLine()) != null; ) {
                    w.println(line);
                    w.flush();
                    Matcher m = KnockHost.UID_LINE.matcher(line);
                    // Only the first UID_LINE match is kept; later matches are ignored.
                    if (d.uid == null && m.find()) d.uid = m.group(1);
                    // "[host]" is six characters, so substring(7) also drops the space after it:
                    // "[host] TypeCall: x" becomes "TypeCall: x".
                    if (line.startsWith("[host]")) d.out.add(line.substring(7));
                }
            } catch (Exception e) {
                // A reader failure becomes an output line, so assertion messages that print d.out
                // show it.
                d.out.add("reader: " + e);
            }
        });
        // A daemon thread, so a peer that never closes its output cannot keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        return d;
    }

    /** Runs A until the device has printed a line with text. */
    private String awaitLine(Device d, String text, long ms) throws Exception {
        assertTrue("device printed \"" + text + "\": " + d.out, await(ms, () -> d.out.stream().anyMatch(s -> s.contains(text))));
        // Returns the first matching line, even if more appear later.
        return d.out.stream().filter(s -> s.contains(text)).findFirst().get();
    }

    private String awaitUid(Device d) throws Exception {
        // A long limit, because the device process has to start up before it can register.
        assertTrue("device registered: " + d.out, await(180000, () -> d.uid != null));
        return d.uid;
    }

    /** B's actions: ring, then answer by dragging the green button. */
    private String[] answerThen(String... then) {
        // The peer waits up to 300 s for the incoming-call text, pauses a second, then drags the
        // answer button.
        return concat(new String[] {"wait-text " + app.getString(R.string.txtStateCallIn) + " 300000", "wait 1000",
                "drag butAnswerOn 120 0"}, then);
    }

    /** B's last actions: the call history tab, printed. */
    private static final String[] HISTORY = {"wait-text Контакты 30000", "tab 2", "wait 2000", "print"};

    private static String[] concat(String[] a, String... b) {
        List<String> l = new ArrayList<>(Arrays.asList(a));
        l.addAll(Arrays.asList(b));
        return l.toArray(new String[0]);
    }

    // ---- the jobs ----

    @Test
    public void callFromContactRowIsAnsweredAndBothHistoriesRecordItThenClear() throws Exception {
        // The peer is started before A, so its slow startup overlaps A's.
        Device b = device("answer", "", concat(answerThen("wait 4000", "tap butAnswerOff"), HISTORY));
        startA();
        callFromContactRow("Bob", awaitUid(b));
        // Read right after the call screen opens, before any answer can arrive.
        assertEquals(app.getString(R.string.txtStateCallOut), shown(R.id.txtStateCalling));
        assertTrue("B answers", await(120000, this::talking));
        assertTrue("B hangs up, A's screen closes", await(30000, () -> callsClosed == 1));

        List<CallOuts> a = base.LoadCalls();
        assertEquals(1, a.size());
        assertEquals("Bob", a.get(0).getNameCall());
        assertEquals(1, (int) a.get(0).getTypeIntCall()); // outgoing
        assertEquals(app.getString(R.string.txtStateCallOut), a.get(0).getTypeCall());
        int len = seconds(a.get(0).getLenCall());
        // About 4 s between the answer and the hang-up, with room for delays either way: 3 to 8
        // seconds.
        assertTrue("A's length " + len, len >= 3 && len <= 8);

        assertEquals("TypeCall: " + app.getString(R.string.txtStateCallIn), awaitLine(b, "TypeCall: ", 60000).trim());
        String info = awaitLine(b, "InfoCall: ", 1000).trim(); // ... Длительность: 00:00:05
        // The last 8 characters are the hh:mm:ss length; it must be within 2 seconds of A's.
        // Example: 5 against A's 6 passes.
        assertTrue("B's length in " + info, Math.abs(seconds(info.substring(info.length() - 8)) - len) <= 2);

        // A's history tab shows the call; its clear button empties it
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(2, false);
        step();
        ListView calls = main.get().findViewById(R.id.ListCalls);
        assertEquals(1, calls.getAdapter().getCount());
        main.get().findViewById(R.id.doingClear).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        step();
        assertEquals(0, calls.getAdapter().getCount());
        // Both the visible list and the stored history are empty.
        assertEquals(0, base.LoadCalls().size());
    }

    @Test
    public void callingAPeerThatIsOfflineEndsNotOnline() throws Exception {
        startA();
        // No peer process runs, so this uid never registers with the relay.
        String uid = "0123456789abcdef0123456789abcdef";
        callFromContactRow("Nobody", uid);
        // the call's notification opens the call screen with the callee's uid, not the contact's name
        Notification n = shadowOf(fgs.get()).getLastForegroundNotification();
        assertEquals(uid, shadowOf(n.fullScreenIntent).getSavedIntent().getStringExtra("fUIDContact"));
        String notOnline = app.getString(R.string.call_abonent_notonline);
        // The timer view, not the state view, shows the not-online text.
        assertTrue("not online", await(10000, () -> notOnline.equals(shown(R.id.txtTimer))));
        assertTrue("the screen closes", await(5000, () -> callsClosed == 1));
        List<CallOuts> a = base.LoadCalls();
        assertEquals(1, a.size());
        assertEquals(5, (int) a.get(0).getTypeIntCall()); // did not take place
        assertEquals("00:00:00", a.get(0).getLenCall());
    }

    @Test
    public void callScreenWithoutTheBluetoothGrantShowsNoHeadsetAndLetsGoOfItsLocksAndReceiver() throws Exception {
        // Denied before A starts, so the call screen never gets the Bluetooth permissions.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        startA();
        callFromContactRow("Nobody", "0123456789abcdef0123456789abcdef");
        // The headset button keeps this tint when no headset is shown.
        assertEquals("no headset shown", ContextCompat.getColor(app, R.color.colorDarkLightPrimary),
                call.get().findViewById(R.id.butBluetooth).getBackgroundTintList().getDefaultColor());
        // A new lock may be set in wakeLock after each proximity event, so every instance seen is
        // kept and checked at the end.
        List<PowerManager.WakeLock> locks = new ArrayList<>(Arrays.asList(call.get().wakeLock));
        for (float cm : new float[] {0, 5}) { // the ear covers the proximity sensor, then leaves it
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {cm}).build());
            locks.add(call.get().wakeLock);
        }
        // The call to the unregistered uid ends by itself, closing the screen.
        assertTrue("the screen closes", await(15000, () -> callsClosed == 1));
        // Every collected lock, old or current, must be released.
        for (PowerManager.WakeLock l : locks) assertFalse("a wake lock still held", l.isHeld());
        assertTrue("the Bluetooth receiver is gone", shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction(BluetoothDevice.ACTION_ACL_CONNECTED)));
    }

    @Test
    public void rejectingAnIncomingCall() throws Exception {
        // The peer taps the hang-up button while it is still ringing.
        Device b = device("reject", "", concat(new String[] {"wait-text " + app.getString(R.string.txtStateCallIn) + " 300000",
                "wait 1000", "tap butAnswerOff"}, HISTORY));
        startA();
        callFromContactRow("Bob", awaitUid(b));
        String cancelled = app.getString(R.string.call_abonent_cancel);
        // The screen may already be destroyed before the poll sees the cancelled text, so either
        // outcome passes.
        assertTrue("B rejects", await(120000, () -> call.get().isDestroyed() || cancelled.equals(shown(R.id.txtTimer))));
        assertTrue("the screen closes", await(5000, () -> callsClosed == 1));
        List<CallOuts> a = base.LoadCalls();
        assertEquals(1, a.size());
        assertEquals(5, (int) a.get(0).getTypeIntCall());
        assertEquals(cancelled, a.get(0).getTypeCall());
        assertEquals("TypeCall: " + cancelled, awaitLine(b, "TypeCall: ", 60000).trim());
    }

    @Test
    public void callingAPeerThatIsInACallEndsBusy() throws Exception {
        // This peer answers and then waits until it is back on the contacts screen, which keeps
        // the call open while the second peer tries.
        Device b = device("busy-b", "", answerThen("wait-text Контакты 300000"));
        startA();
        String uidB = awaitUid(b);
        callFromContactRow("Bob", uidB);
        assertTrue("B answers A", await(120000, this::talking));
        String busy = app.getString(R.string.call_abonent_busy);
        // The second peer adds the first as a contact, calls it from row 0 and waits up to 60 s
        // for the busy text.
        Device c = device("busy-c", "", concat(new String[] {"tap bAddNewContact", "type editName Bob", "type editUid " + uidB,
                "tap butSaveNewContact", "wait 1000", "back", "wait 1000", "tap ListContacts 0 floatingActionButtonCall",
                "wait-text " + busy + " 60000"}, HISTORY));
        awaitLine(c, "TypeCall: " + busy, 240000);
        // Checked once, right after the busy line arrives: A is still talking and no screen has
        // closed.
        assertTrue("A's call goes on", talking() && callsClosed == 0);
        call.get().findViewById(R.id.butAnswerOff).performClick();
        assertTrue("A hangs up", await(10000, () -> callsClosed == 1));
    }

    @Test
    public void incomingCallAnsweredFromTheNotificationThenAMissedCall() throws Exception {
        String uidA = startA();
        String row = "tap ListContacts 0 floatingActionButtonCall";
        // This peer adds A as a contact and calls it twice: the first call is answered on A and
        // hung up by the peer, the second is abandoned after 3 s.
        Device b = device("incoming", "", "tap bAddNewContact", "type editName Alice", "type editUid " + uidA,
                "tap butSaveNewContact", "wait 1000", "back", "wait 1000", row, "wait-text " + app.getString(R.string.connect_info) + " 60000",
                "wait-text 00:00:0 120000", "wait 4000", // ringing, then the timer runs (any second: a slow step may miss one)
                "tap butAnswerOff", "wait-text Контакты 30000", "wait 2000", row, "wait 3000", "tap butAnswerOff");
        awaitUid(b);
        // Waits for both the call screen and the foreground service's notification, since the next
        // lines read them.
        assertTrue("A rings", await(180000, () -> fgs != null && call != null
                && shadowOf(fgs.get()).getLastForegroundNotification() != null));
        Notification n = shadowOf(fgs.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.txtStateCallIn), shown(R.id.txtStateCalling));
        // Index 1 of the notification's actions is the answer action.
        assertEquals("Ответить", n.actions[1].title.toString());
        n.actions[1].actionIntent.send(); // Answer: ActionCallReceiver, then the call screen answers
        assertTrue("answered", await(10000, this::talking));
        assertTrue("B hangs up", await(30000, () -> callsClosed == 1));
        List<CallOuts> h = base.LoadCalls();
        assertEquals(0, (int) h.get(0).getTypeIntCall()); // incoming
        assertTrue(h.get(0).getLenCall(), seconds(h.get(0).getLenCall()) >= 3);

        // B calls again and gives up before A answers: a missed call, and its notification
        String missed = app.getString(R.string.call_missed);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The peer's second call ends unanswered, which closes A's second call screen.
        assertTrue("missed", await(60000, () -> callsClosed == 2));
        assertTrue(await(2000, () -> shadowOf(nm).getAllNotifications().stream()
                .anyMatch(x -> missed.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE))))));
        h = base.LoadCalls();
        assertEquals(2, h.size());
        // Index 0 now holds the missed call, so the newest call comes first in LoadCalls here.
        assertEquals(2, (int) h.get(0).getTypeIntCall());
        assertEquals(missed, h.get(0).getTypeCall());
    }

    @Test
    public void anIncomingCallAnsweredFromTheNotificationWithoutTheMicrophoneGoesOn() throws Exception {
        // The call is answered without microphone access; the test checks that it starts and later
        // ends as a normal incoming call.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO); // never granted: A only listens
        String uidA = startA();
        Device b = device("unheard", "", "tap bAddNewContact", "type editName Alice", "type editUid " + uidA,
                "tap butSaveNewContact", "wait 1000", "back", "wait 1000", "tap ListContacts 0 floatingActionButtonCall");
        awaitUid(b);
        assertTrue("A rings", await(180000, () -> fgs != null && call != null
                && shadowOf(fgs.get()).getLastForegroundNotification() != null));
        shadowOf(fgs.get()).getLastForegroundNotification().actions[1].actionIntent.send(); // Answer
        assertTrue("answered", await(10000, this::talking));
        // Keeps the call up for 3 s; the result is ignored.
        await(3000, () -> false);
        call.get().findViewById(R.id.butAnswerOff).performClick();
        assertTrue("A hangs up", await(10000, () -> callsClosed == 1));
        assertEquals(0, (int) base.LoadCalls().get(0).getTypeIntCall()); // an incoming call
    }

    @Test
    public void soundBothWaysThenSpeakerPauseAndHangUpFromA() throws Exception {
        File sineA = new File(dir, "a1000.wav"), sineB = new File(dir, "b600.wav");
        File speakerA = new File(dir, "a-speaker.wav"), speakerB = new File(dir, "b-speaker.wav");
        // Different tones on each side, so the frequency each speaker records shows which device
        // it came from.
        HostDevices.sine(sineA.getPath(), 1000, 0.4, 2);
        HostDevices.sine(sineB.getPath(), 600, 0.4, 2);
        // The peer's mic plays the 600 Hz file, and its speaker output goes to its own file
        // through a system property.
        Device b = device("sound", "-Dknock.speaker=" + speakerB, concat(concat(new String[] {"mic " + sineB}, answerThen()), HISTORY));
        HostDevices.mic(sineA.getPath(), true);
        HostDevices.speaker(speakerA.getPath());
        startA();
        callFromContactRow("Bob", awaitUid(b));
        assertTrue("B answers", await(120000, this::talking));
        // Five seconds of talk to fill both recordings before they are measured.
        await(5000, () -> false);
        // A hears B's 600 Hz (not the ringback's 425 Hz), B hears A's 1000 Hz, each about as loud
        // as it was fed in (0.4 peak = 0.28 rms)
        double[] a = HostDevices.level(speakerA.getPath(), 2), bl = HostDevices.level(speakerB.getPath(), 2);
        // Allows 40 Hz around 600 for A and 60 Hz around 1000 for B.
        assertTrue("A hears B: " + Arrays.toString(a), a[0] > 0.1 && Math.abs(a[1] - 600) < 40);
        assertTrue("B hears A: " + Arrays.toString(bl), bl[0] > 0.1 && Math.abs(bl[1] - 1000) < 60);

        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 5, 0); // the user's call volume
        call.get().findViewById(R.id.butSpeaker).performClick();
        assertTrue(am.isSpeakerphoneOn());
        // Turning the speaker on must not leave the call volume at zero.
        assertTrue("call volume on the speaker " + am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + " of "
                + am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), am.getStreamVolume(AudioManager.STREAM_VOICE_CALL) > 0);

        call.get().findViewById(R.id.butPauseCall).performClick(); // B no longer hears A
        // Lets audio already in flight arrive before the baseline length is taken.
        await(1500, () -> false);
        long heard = speakerB.length();
        await(3000, () -> false);
        assertTrue("B hears nothing while A pauses", speakerB.length() - heard < 22050); // < 0.5 s
        call.get().findViewById(R.id.butAnswerOff).performClick(); // hang up while paused
        assertTrue("A hangs up", await(10000, () -> callsClosed == 1));
        // Class names are matched by prefix, so threads running nested classes of
        // RecordPlayCallAudioThread count too.
        assertTrue("A's call audio threads end, though paused", await(5000, () -> Thread.getAllStackTraces().values().stream()
                .noneMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(RecordPlayCallAudioThread.class.getName())))));
        List<CallOuts> h = base.LoadCalls();
        assertEquals(1, (int) h.get(0).getTypeIntCall()); // an outgoing call, not a cancelled one
        // Five seconds of talk plus the 1.5 s and 3 s waits while paused come to about 9.5 s,
        // hence at least 8.
        assertTrue(h.get(0).getLenCall(), seconds(h.get(0).getLenCall()) >= 8);
        assertEquals("TypeCall: " + app.getString(R.string.txtStateCallIn), awaitLine(b, "TypeCall: ", 60000).trim());
    }
}
