package ru.ixbevex.Knock.host;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The app's host under Robolectric. Starts the launcher activity and does, as Android would,
 * what Robolectric only records: activity starts and finishes, results, new intents, started and
 * bound services. Keeps the main looper and its clock running in real time and plays an optional
 * file of user actions (HostActions). It runs as a JUnit test so that it lives in the sandbox:
 *
 * <pre>java -cp TEST_CLASSPATH -Drobolectric.usePreinstrumentedJars=false ru.ixbevex.Knock.host.KnockHost [actions.txt]</pre>
 *
 * System properties: knock.pref.NAME=VALUE (a string in the app's SharedPreferences "knock";
 * knock.pref.NAME:int|long|bool for other types), knock.start=CLASS (start that activity instead
 * of the launcher), knock.qualifiers=Q (the screen, default w360dp-h640dp-xhdpi), knock.speaker=FILE
 * (what the app plays goes to this WAV file, see HostDevices).
 * Without actions, or when the last action is not quit, it runs until it is killed. The exit
 * status is 1 when an action failed or the app crashed (an uncaught exception in any thread ends
 * the run, as it ends the app's process on a device).
 * src/test/resources/robolectric.properties names {@link Hooks} so that every Robolectric test
 * in a JVM shares one sandbox with the host; the hooks do nothing unless the host runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KnockHost {
    /**
     * Wall time between ticks of the main looper.
     */
    static final long TICK_MS = 15;
    /**
     * How long the host runs the app after starting it and after each action.
     */
    static final long STEP_MS = 60;
    /**
     * Read by Hooks on any thread; null outside a host run, which makes the hooks plain
     * Robolectric.
     */
    static volatile KnockHost host;

    public static void main(String[] args) {
        // Exit status 0 only when the run had no failure.
        System.exit(run(args.length > 0 ? args[0] : null).wasSuccessful() ? 0 : 1);
    }

    /** Runs the host in this JVM, with an actions file or none. */
    public static Result run(String actions) {
        // A system property carries the file into the sandbox, where host() runs.
        if (actions != null) System.setProperty("knock.actions", actions);
        else System.clearProperty("knock.actions");
        Result result = new JUnitCore().run(Request.method(KnockHost.class, "host"));
        // The sandbox loads its own Fail class, so it is matched by name: Fail prints its message,
        // any other error its full trace.
        for (Failure f : result.getFailures()) { // the sandbox has its own Fail class
            say(f.getException().getClass().getName().equals(Fail.class.getName()) ? f.getMessage() : f.getTrace());
        }
        return result;
    }

    /** An action that could not be done: the run goes on. */
    static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    /** An activity on the stack: the top one is resumed, those below it are stopped. */
    static final class Entry {
        final ActivityController<? extends Activity> c;
        final Activity a;
        Entry caller;
        Intent request;
        boolean resumed, stopped;

        Entry(ActivityController<? extends Activity> c) { this.c = c; this.a = c.get(); }
    }

    final Application app = RuntimeEnvironment.getApplication();
    final List<Entry> stack = new ArrayList<>();
    final Map<ComponentName, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    final Map<ComponentName, IBinder> binders = new HashMap<>();
    final Map<ServiceConnection, ComponentName> bound = new HashMap<>();
    final List<ComponentName> started = new ArrayList<>();
    final Queue<Runnable> queue = new ConcurrentLinkedQueue<>(); // from the hooks, any thread
    final HostActions actions = new HostActions(this);
    volatile Throwable crash;
    long lastTick;
    int startId, toasts;
    Dialog shownDialog;

    @Test
    public void host() throws Exception {
        // Any thread's uncaught exception is recorded; the next tick throws it and ends the run.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            say("CRASH in thread " + t.getName());
            e.printStackTrace(System.out);
            crash = e;
        });
        host = this;
        try {
            run();
        } finally { // other tests in this sandbox get plain Robolectric again
            host = null;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    /** The line of a device's output that gives its uid (LisenService's log); group 1 is the uid. */
    public static final java.util.regex.Pattern UID_LINE = java.util.regex.Pattern.compile("\\[onCreate\\] openid\\[([0-9a-f]{32})\\]");

    /**
     * The command that starts another device for a test: the launcher in a new JVM with this JVM's
     * class path, native libraries and hosts file, a fresh install on the relay at relayHost (its
     * address service on httpPort), with more JVM options (props) and playing the actions file.
     */
    public static List<String> deviceCommand(String relayHost, int httpPort, String actions, String... props) {
        // JVM options come before the class name and the actions file last, where main reads
        // args[0].
        List<String> cmd = new ArrayList<>(java.util.Arrays.asList(
                Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "-Drobolectric.logging=stdout",
                "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file", "build/hosts"),
                "-Dfile.encoding=UTF-8", "-Dstdout.encoding=UTF-8", "-Dsun.stdout.encoding=UTF-8",
                "-Dknock.pref.InetCheck=" + relayHost + ":" + httpPort, "-Dknock.pref.AutoGetIp:int=0",
                "-Dknock.pref.ipserver=" + relayHost));
        // props are JVM options placed after the defaults, so a repeated -D given here replaces
        // the default.
        cmd.addAll(java.util.Arrays.asList(props));
        cmd.add(KnockHost.class.getName());
        cmd.add(actions);
        return cmd;
    }

    /**
     * A device's storage: Download, Pictures... under one mounted root. FileProvider forgets the
     * roots it keeps from an earlier test (its cache is static in the sandbox).
     */
    public static java.nio.file.Path mountStorage() {
        java.nio.file.Path sdcard = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        return sdcard;
    }

    void run() throws Exception {
        // Robolectric's clock is set to the wall clock, so app times match real ones.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // app and framework agree on the time
        lastTick = System.nanoTime();
        String q = System.getProperty("knock.qualifiers");
        if (q != null) RuntimeEnvironment.setQualifiers(q);
        // Unbinding does not call onServiceDisconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
        applyPrefs();
        HostDevices.install(app); // microphone, speaker, ringtone
        mountStorage();
        // The user allows what the app asks for (camera, microphone, storage)
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        String start = System.getProperty("knock.start");
        Intent launch = start != null ? new Intent().setClassName(app, start)
                : app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        // Started from the application context, which needs NEW_TASK.
        app.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The start is only recorded by Robolectric; the tick creates the activity.
        pump(STEP_MS);
        String file = System.getProperty("knock.actions");
        if (file != null) {
            int failures = 0;
            for (String line : Files.readAllLines(Paths.get(file))) {
                // Only whole-line comments are removed; a # after text stays part of the action.
                line = line.replaceFirst("^\\s*#.*", "").trim();
                if (line.isEmpty()) continue;
                say("> " + line);
                if (line.equals("quit")) {
                    // A quit after failed actions fails the test, so the exit status is 1.
                    if (failures > 0) throw new Fail(failures + " action(s) failed");
                    return;
                }
                try {
                    actions.act(line);
                } catch (Fail f) {
                    failures++;
                    say("FAILED: " + line + ": " + f.getMessage());
                }
                pump(STEP_MS);
            }
            say("end of " + file + (failures > 0 ? ", " + failures + " failed" : "") + "; running on");
        }
        while (true) pump(1000);
    }

    // ---- the main looper and its clock ----

    void pump(long ms) throws Exception {
        long end = System.nanoTime() + ms * 1_000_000;
        // Ticks at least once, even for ms of 0.
        do {
            tick();
            Thread.sleep(TICK_MS);
        } while (System.nanoTime() < end);
    }

    /**
     * Advances the clock by the wall time since the last tick and runs the main looper's due
     * messages, then does what the app asked for until nothing is left: the hooks' service calls,
     * activity starts, then finishes.
     */
    void tick() {
        // 37.6 ms elapsed advances the clock 37 ms and keeps 0.6 ms for the next tick, so no time
        // is lost.
        long ms = (System.nanoTime() - lastTick) / 1_000_000; // the rest of a ms waits for the next tick
        lastTick += ms * 1_000_000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Repeats until a pass finds nothing, since a service call or start can queue more work.
        for (boolean busy = true; busy; ) {
            busy = false;
            for (Runnable r; (r = queue.poll()) != null; busy = true) r.run();
            List<ShadowActivity.IntentForResult> starts = new ArrayList<>();
            for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                starts.add(0, r); // Robolectric hands them out last first
            }
            // Clears the starts just taken, so the next pass handles each only once.
            shadowOf(app).clearNextStartedActivities();
            for (ShadowActivity.IntentForResult r : starts) startActivity(r.intent, r.requestCode);
            // New starts are handled before finishes, so an activity that starts another and
            // finishes closes with its successor already on the stack.
            if (!starts.isEmpty()) { busy = true; continue; } // what they start comes before finishes
            // Top down. close() can remove other entries, hence the bound check on i.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (i < stack.size() && stack.get(i).a.isFinishing()) { close(stack.get(i)); busy = true; }
            }
        }
        // A copy, since stopService may remove entries.
        for (ComponentName c : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(c).get()).isStoppedBySelf()) stopService(c);
        }
        if (crash != null) throw new AssertionError("the app crashed", crash);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            say("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog d = HostActions.dialog();
        // A dialog is printed once when it appears.
        if (d != null && d != shownDialog) say("dialog: " + String.join(" | ", actions.texts(d.getWindow().getDecorView(), false)));
        shownDialog = d;
    }

    // ---- activities ----

    /** The file that the next other app asked for a result answers with (action "pick"). */
    String pickFile;

    Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    void startActivity(Intent intent, int requestCode) {
        Entry top = top();
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null) c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        if (c == null || !c.getPackageName().equals(app.getPackageName())) {
            // Another app (viewer, chooser, picker): it comes up and is left at once.
            say("outside app: " + intent);
            // Only a start for a result gets an answer: the caller pauses and stops as if covered,
            // then resumes.
            if (requestCode >= 0 && top != null) {
                if (top.resumed) top.c.pause().stop().restart();
                if (pickFile != null) {
                    say("result to " + top.a.getClass().getName() + ": " + pickFile);
                    shadowOf(top.a).receiveResult(intent, Activity.RESULT_OK,
                            new Intent().setData(Uri.fromFile(new File(pickFile))));
                    // One pick answers one request; later ones are canceled.
                    pickFile = null;
                } else {
                    say("result to " + top.a.getClass().getName() + ": canceled");
                    shadowOf(top.a).receiveResult(intent, Activity.RESULT_CANCELED, null);
                }
                if (top.resumed) top.c.resume().topActivityResumed(true);
            }
            return;
        }
        int flags = intent.getFlags();
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            // Falls back to LAUNCH_MULTIPLE for an activity missing from the manifest.
            mode = app.getPackageManager().getActivityInfo(c, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            say("(" + c.getClassName() + " is not in the manifest)");
        }
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode == ActivityInfo.LAUNCH_SINGLE_TOP;
        int same = -1;
        // The topmost instance of the component.
        for (int i = 0; i < stack.size(); i++) if (stack.get(i).a.getComponentName().equals(c)) same = i;
        List<Entry> cleared = Collections.emptyList();
        // CLEAR_TASK counts only together with NEW_TASK; it empties the whole stack.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            cleared = clearAbove(-1);
            same = -1;
        } else if (same >= 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            cleared = clearAbove(singleTop ? same : same - 1); // without singleTop it is made anew
            if (!singleTop) same = -1;
        }
        // An existing instance is reused only at the top with singleTop; otherwise a new one is
        // launched.
        if (same >= 0 && same == stack.size() - 1 && singleTop) {
            Entry e = stack.get(same);
            say("new intent to " + c.getClassName());
            if (e.resumed) e.c.pause();
            e.c.newIntent(intent);
            if (e.stopped) e.c.restart();
            e.c.resume().topActivityResumed(true);
            e.resumed = true;
            e.stopped = false;
        } else {
            // The caller is kept only for a start for a result, so close() can deliver it.
            launch(c, intent, requestCode >= 0 ? top : null);
        }
        // Cleared activities are destroyed after the new or reused one has resumed.
        for (Entry e : cleared) destroy(e);
    }

    /** Takes the activities above index i off the stack, the top one paused; destroy them after. */
    List<Entry> clearAbove(int i) {
        // Copied before removal; Entry has no equals, so removal is by identity.
        List<Entry> cleared = new ArrayList<>(stack.subList(i + 1, stack.size()));
        stack.removeAll(cleared);
        // Top first, so the top one is paused and destroyed first.
        Collections.reverse(cleared);
        for (Entry e : cleared) if (e.resumed) { e.c.pause(); e.resumed = false; }
        return cleared;
    }

    void launch(ComponentName c, Intent intent, Entry caller) {
        Entry below = top();
        // The activity below pauses before the new one is created.
        if (below != null && below.resumed) { below.c.pause(); below.resumed = false; }
        say("start activity " + c.getClassName());
        Entry e = new Entry(Robolectric.buildActivity(load(c, Activity.class), intent));
        if (caller != null) {
            e.caller = caller;
            e.request = intent;
            shadowOf(e.a).setCallingActivity(caller.a.getComponentName());
        }
        stack.add(e);
        e.c.create();
        if (e.a.isFinishing()) { // finished in onCreate: the tick destroys it, never shown
            e.stopped = true;
            return;
        }
        e.c.start().postCreate(null).resume().visible().topActivityResumed(true);
        e.resumed = true;
        // The one below stops only after the new one resumed.
        if (below != null && !below.stopped) { below.c.stop(); below.stopped = true; }
    }

    /** A finishing activity: the one below comes back (with the result), then it is destroyed. */
    void close(Entry e) {
        // Only when the top finishes does the one below come back; a finish below the top leaves
        // the top as it is.
        boolean wasTop = top() == e;
        stack.remove(e);
        if (e.resumed) { e.c.pause(); e.resumed = false; }
        Entry next = wasTop ? top() : null;
        if (next != null && next.stopped) { next.c.restart(); next.stopped = false; }
        // No result goes to a caller that has already left the stack.
        if (e.caller != null && stack.contains(e.caller)) {
            int code = shadowOf(e.a).getResultCode();
            say("result to " + e.caller.a.getClass().getName() + ": " + code);
            shadowOf(e.caller.a).receiveResult(e.request, code, shadowOf(e.a).getResultIntent());
        }
        if (next != null) {
            say("resume activity " + next.a.getClass().getName());
            next.c.resume().topActivityResumed(true);
            next.resumed = true;
        }
        destroy(e);
        if (stack.isEmpty()) say("no activity left: the app is in the background");
    }

    void destroy(Entry e) {
        say("destroy activity " + e.a.getClass().getName());
        // An activity is stopped before it is destroyed unless it already was.
        if (!e.stopped) e.c.stop();
        e.c.destroy();
    }

    static <T> Class<? extends T> load(ComponentName c, Class<T> kind) {
        try {
            return Class.forName(c.getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no class " + c.getClassName(), e);
        }
    }

    // ---- services ----

    ComponentName serviceComponent(Intent intent) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
            if (ri != null) c = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        // Only this app's own services are run; others are logged and ignored.
        if (c != null && c.getPackageName().equals(app.getPackageName())) return c;
        say("outside app service: " + intent);
        return null;
    }

    ServiceController<? extends Service> service(ComponentName c, Intent intent) {
        ServiceController<? extends Service> s = services.get(c);
        if (s == null) {
            say("create service " + c.getClassName());
            s = Robolectric.buildService(load(c, Service.class), intent);
            services.put(c, s);
            s.create();
        }
        return s;
    }

    void startService(Intent intent) {
        ComponentName c = serviceComponent(intent);
        if (c == null) return;
        ServiceController<? extends Service> s = service(c, intent);
        if (!started.contains(c)) started.add(c);
        say("start service " + c.getClassName());
        // Each start gets a new, increasing start id.
        s.withIntent(intent).startCommand(0, ++startId);
    }

    void stopService(ComponentName c) {
        // Only a started service can be stopped; stopping twice does nothing.
        if (c == null || !started.remove(c) || !services.containsKey(c)) return;
        say("stop service " + c.getClassName());
        // A bound service outlives its stop until the last unbind.
        if (!bound.containsValue(c)) destroyService(c);
    }

    /** Before Robolectric's bind calls onServiceConnected: the service and its binder. */
    void bindService(Intent intent, ServiceConnection conn) {
        ComponentName c = serviceComponent(intent);
        if (c == null) return;
        ServiceController<? extends Service> s = service(c, intent); // as BIND_AUTO_CREATE does
        say("bind service " + c.getClassName());
        // onBind runs once per service; later binds get the same binder.
        IBinder binder = binders.computeIfAbsent(c, k -> s.get().onBind(intent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, c, binder);
        bound.put(conn, c);
    }

    void unbindService(ServiceConnection conn) {
        ComponentName c = bound.remove(conn);
        if (c == null) return;
        say("unbind service " + c.getClassName());
        if (!bound.containsValue(c) && !started.contains(c)) destroyService(c);
    }

    void destroyService(ComponentName c) {
        say("destroy service " + c.getClassName());
        ServiceController<? extends Service> s = services.remove(c);
        // onUnbind is sent only if onBind was called.
        if (binders.remove(c) != null) s.unbind();
        s.destroy();
    }

    /**
     * Robolectric's ContextImpl, whose service calls (and activity starts from other threads) are
     * queued for the host, which does them on the main thread between messages as Android does.
     * Without the host it is plain Robolectric.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Hooks extends ShadowContextImpl {
        @RealObject Object context;

        @ForType(className = "android.app.ContextImpl")
        interface ContextImplReal {
            @Direct
            void startActivity(Intent intent, Bundle options);
        }

        @Implementation
        protected void startActivity(Intent intent, Bundle options) {
            Runnable start = () -> reflector(ContextImplReal.class, context).startActivity(intent, options);
            // Starts from other threads are queued for the main thread; the main thread starts at
            // once.
            if (host != null && Looper.myLooper() != Looper.getMainLooper()) host.queue.add(start);
            else start.run();
        }

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) { // startForegroundService calls it too
            // Robolectric still records the call; the host also runs the service.
            if (host != null) host.queue.add(() -> host.startService(intent));
            return super.startService(intent);
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            if (host != null) host.queue.add(() -> host.stopService(host.serviceComponent(intent)));
            return super.stopService(intent);
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection conn, int flags) {
            if (host == null) return super.bindService(intent, conn, flags);
            // The bind is done on the main thread later; true is returned before the host has
            // looked at the service.
            host.queue.add(() -> {
                host.bindService(intent, conn);
                super.bindService(intent, conn, flags); // posts onServiceConnected with that binder
            });
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection conn) {
            // Robolectric unbinds at once; the host decides later whether the service ends.
            super.unbindService(conn);
            if (host != null) host.queue.add(() -> host.unbindService(conn));
        }
    }

    /** knock.pref.NAME[:int|:long|:bool]=VALUE into the app's SharedPreferences "knock". */
    void applyPrefs() {
        SharedPreferences.Editor ed = app.getSharedPreferences("knock", Context.MODE_PRIVATE).edit();
        for (String key : System.getProperties().stringPropertyNames()) {
            if (!key.startsWith("knock.pref.")) continue;
            // Only the first colon separates the type, so a value-free name keeps no more parts.
            String[] name = key.substring("knock.pref.".length()).split(":", 2);
            String v = System.getProperty(key);
            // No type, or an unknown one, stores the value as a string.
            switch (name.length > 1 ? name[1] : "") {
                case "int": ed.putInt(name[0], Integer.parseInt(v)); break;
                case "long": ed.putLong(name[0], Long.parseLong(v)); break;
                case "bool": ed.putBoolean(name[0], Boolean.parseBoolean(v)); break;
                default: ed.putString(name[0], v);
            }
            say("pref " + name[0] + " = " + v);
        }
        // Committed synchronously, before the app starts and reads them.
        ed.commit();
    }

    static void say(String s) {
        System.out.println("[host] " + s);
    }
}
