/*
 * Drives the app's start under Robolectric against a KnockRelay on a loopback address. setUp
 * points the app's preferences and IP server list at that relay before each test creates
 * LisenService, and tearDown destroys any service still held before closing the relay. The tests
 * check several things: the splash-to-main path, the boot broadcast, the uid and token kept or
 * renewed across service and relay restarts, reconnection after a relay outage, and that a
 * destroyed service's listener thread ends. Waits on relay state go through await, which polls
 * rather than sleeping a fixed time.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import knock.relay.KnockRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import ru.ixbevex.Knock.MyFunction.PrefWork;

/** The start: splash to the main screen, and LisenService registered with the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // Not 127.0.0.1, where the start command's relay may run
    private static final String HOST = "127.0.0.2";
    private static final int HTTP_PORT = 18080;
    private KnockRelay relay;
    private ServiceController<LisenService> service;

    @Before
    public void setUp() {
        // The HTTP port is set as a system property before KnockRelay.start runs, so it is already
        // in place when the relay starts; the same port is written into InetCheck below.
        System.setProperty("knock.relay.http.port", String.valueOf(HTTP_PORT));
        relay = KnockRelay.start(HOST);
        // commit() writes synchronously, so the service created later in a test reads these
        // values. AutoGetIp 0 and InetCheck keep the app on HOST:HTTP_PORT.
        RuntimeEnvironment.getApplication().getSharedPreferences("knock", Context.MODE_PRIVATE).edit()
                .putInt("AutoGetIp", 0).putString("InetCheck", HOST + ":" + HTTP_PORT).commit();
        new ProvideBase(RuntimeEnvironment.getApplication()).WriteIpServers(HOST);
    }

    @After
    public void tearDown() {
        // Only tests that build the service set this field. The listener test nulls it after
        // destroying the service itself, so it is not destroyed twice.
        if (service != null) service.destroy();
        relay.close();
    }

    @Test
    public void startsToMainActivityWithFourTabs() {
        service = Robolectric.buildService(LisenService.class).create();
        // Binds to LisenService now resolve to this created instance's binder, which lets the
        // final assertSame see the same object in MainActivity.mLisenService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), LisenService.class), service.get().onBind(null));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertNotNull(main.findViewById(R.id.ListContacts));
        // MainActivity both starts and binds the service. The start is checked here, and the bind
        // is checked through the static field on the next line.
        assertEquals(LisenService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertSame(service.get(), MainActivity.mLisenService);
    }

    @Test
    public void bootStartsLisenService() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast, so the receiver has run and recorded its
        // service start before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LisenService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void freshInstallRegistersAndKeepsItsIdentityAcrossARestart() throws Exception {
        PrefWork prefWork = new PrefWork();
        // A fresh install has an empty token. After registration the token is 32 characters long.
        assertEquals("", prefWork.getToken());
        service = Robolectric.buildService(LisenService.class).create();
        String uid = ProvideBase.openid;
        await(() -> relay.isOnline(uid));
        String token = prefWork.getToken();
        assertEquals(32, token.length());

        InetSocketAddress before = relay.endpoint(uid, KnockRelay.CONTROL);
        service.destroy();
        service = Robolectric.buildService(LisenService.class).create();
        // A new control endpoint shows that the recreated service has connected again. Only then
        // are the uid and token compared with the first run's.
        await(() -> !Objects.equals(before, relay.endpoint(uid, KnockRelay.CONTROL)));
        assertEquals(uid, ProvideBase.openid);
        assertEquals(token, prefWork.getToken());
    }

    @Test
    public void relayThatForgetsTheTokenMakesTheClientRegisterAnew() throws Exception {
        PrefWork prefWork = new PrefWork();
        service = Robolectric.buildService(LisenService.class).create();
        String uid = ProvideBase.openid;
        await(() -> relay.isOnline(uid));
        String token = prefWork.getToken();

        service.destroy();
        relay.close();
        // The new relay starts without the old registrations, so the stored token is unknown to
        // it. The client must register again, getting a new token while keeping its uid.
        relay = KnockRelay.start(HOST);
        service = Robolectric.buildService(LisenService.class).create();
        await(() -> relay.isOnline(uid));
        assertNotEquals(token, prefWork.getToken());
        assertEquals(uid, ProvideBase.openid);
    }

    @Test
    public void aRelayDownAtAKeepAliveIsRegisteredWithAgainWhenItIsBack() throws Exception {
        service = Robolectric.buildService(LisenService.class).create();
        String uid = ProvideBase.openid;
        await(() -> relay.isOnline(uid));
        relay.close(); // the keep-alive, 25 s after the start, finds its port unreachable
        Thread.sleep(30000);
        relay = KnockRelay.start(HOST);
        Thread.sleep(15000); // the listener finds it in its reconnect loop
        await(() -> relay.isOnline(uid));
    }

    @Test
    public void aDestroyedServiceStartsNoListenerAnyMore() throws InterruptedException {
        service = Robolectric.buildService(LisenService.class).create();
        Thread listener = LisenService.serviceLisen;
        // The service is destroyed within the listener's first 2 s, before its one-minute check.
        // Idling the looper two minutes then lets that check run.
        service.destroy(); // within the listener's first 2 s
        service = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2)); // past its one-minute check
        assertNull(LisenService.serviceLisen);
        // The listener ends on its own thread, so the test joins it for up to 10 s rather than
        // checking isAlive right away.
        listener.join(10000);
        assertFalse("the stopped listener ends", listener.isAlive());
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times at 50 ms, about 10 s in all. The final assertTrue checks once
        // more, so a condition that becomes true on the last sleep still passes.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
