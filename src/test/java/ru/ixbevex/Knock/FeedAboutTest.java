package ru.ixbevex.Knock;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import knock.relay.KnockRelay;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import ru.ixbevex.Knock.host.KnockHost;

/**
 * The public feed and About's update check against the relay stand-in's feed and update services.
 * The stand-in runs in-process on a loopback address of its own and test ports; the app's fixed
 * URLs reach it through the JVM's proxy settings (http.proxyHost for the feed, https.proxyHost for
 * a CONNECT tunnel to the HTTPS port), its certificate trusted through surefire's argLine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedAboutTest {
    private static final String HOST = "127.0.0.14"; // not 127.0.0.1: a start command may hold its ports
    private static final int HTTP_PORT = 18080;
    private static final int HTTPS_PORT = 18443;
    private static final String[] PROPERTIES = {"knock.relay.http.port", "knock.update.port", "knock.feed.dir",
            "knock.update.dir", "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private File feed, update;
    private KnockRelay relay;
    private ServerSocket tunnel;

    @Before
    public void setUp() throws Exception {
        feed = tmp.newFolder("feed");
        update = tmp.newFolder("update");
        ProvideBase.PathStorageCache = ""; // this test's cache folder, with its trumb/
        new ProvideBase(app);
        MainActivity.mLisenService = null;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LisenService.class),
                Robolectric.buildService(LisenService.class).get().onBind(null));
        tunnel = tunnel(HOST, HTTPS_PORT);
        System.setProperty("knock.relay.http.port", String.valueOf(HTTP_PORT));
        System.setProperty("knock.update.port", String.valueOf(HTTPS_PORT));
        System.setProperty("knock.feed.dir", feed.getPath());
        System.setProperty("knock.update.dir", update.getPath());
        System.setProperty("http.proxyHost", HOST);
        System.setProperty("http.proxyPort", String.valueOf(HTTP_PORT));
        System.setProperty("https.proxyHost", HOST);
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        relay = KnockRelay.start(HOST);
        KnockHost.mountStorage();
    }

    @After
    public void tearDown() throws IOException {
        if (relay != null) relay.close();
        tunnel.close();
        for (String p : PROPERTIES) System.clearProperty(p);
    }

    // ---- the feed ----

    @Test
    public void feedListsThePostsWithTheirPicturesNewestFirst() throws Exception {
        threePosts();
        RecyclerView list = openFeed(3);
        View first = row(list, 0);
        assertEquals("Knock team", text(first, R.id.public_name));
        assertEquals("Three pictures", text(first, R.id.public_text_title));
        assertEquals("Swipe: sea, forest\nand sunset.", text(first, R.id.public_text_short));
        assertTrue(text(first, R.id.public_date), text(first, R.id.public_date).contains("2026"));
        RecyclerView pictures = first.findViewById(R.id.imagesRecyclerView);
        assertEquals(3, pictures.getAdapter().getItemCount());
        assertEquals(1, pictures.getItemDecorationCount());
        await("the first picture", () -> shown(pictures, 0) != null);
        Bitmap shown = shown(pictures, 0);
        int c = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(c), Color.blue(c) > 200 && Color.red(c) < 50 && Color.green(c) < 50);
        for (String cached : new String[] {"3-a.jpg", "trumb/3-a.jpg"}) {
            await(cached, () -> new File(ProvideBase.PathStorageCache, cached).length() == new File(feed, "3/a.jpg").length());
        }
        await("the avatar", () -> fromResource(first.findViewById(R.id.public_avatar)) == 0);
        assertEquals("The first post", text(row(list, 2), R.id.public_text_title));
        assertEquals(R.drawable.default_contact, fromResource(row(list, 2).findViewById(R.id.public_avatar)));
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.public_button_play).getVisibility());

        for (int i = 0; i < 2; i++) { // bound again: still one dots decoration, no more room under the pictures
            list.getAdapter().notifyDataSetChanged();
            idle();
        }
        RecyclerView again = row(list, 0).findViewById(R.id.imagesRecyclerView);
        assertEquals(1, again.getItemDecorationCount());
        await("the pictures laid out", () -> again.getChildCount() > 0);
        assertEquals(again.getHeight() - 40, again.getChildAt(0).getHeight());
    }

    @Test
    public void aRowBoundToAnotherPostShowsThatPostsAvatar() throws Exception {
        threePosts();
        RecyclerView list = openFeed(3);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        PublicPostItemAdapter adapter = (PublicPostItemAdapter) list.getAdapter();
        adapter.bindViewHolder((PublicPostItemAdapter.PublicViewHolder) holder, 0); // post 3's avatar on its way
        adapter.bindViewHolder((PublicPostItemAdapter.PublicViewHolder) holder, 2); // recycled for post 1, without one
        settle();
        assertEquals(R.drawable.default_contact, fromResource(holder.itemView.findViewById(R.id.public_avatar)));
    }

    @Test
    public void feedSwipesThroughAPostsPicturesWithTheDots() throws Exception {
        threePosts();
        RecyclerView pictures = row(openFeed(3), 0).findViewById(R.id.imagesRecyclerView);
        LinearLayoutManager lm = (LinearLayoutManager) pictures.getLayoutManager();
        assertEquals(0, activeDot(pictures));
        pictures.smoothScrollBy(pictures.getWidth() * 2 / 3, 0); // a drag let go past the middle
        await("the second picture snapped to the start", () -> pictures.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && lm.findFirstCompletelyVisibleItemPosition() == 1 && lm.findViewByPosition(1).getLeft() == 0);
        assertEquals(1, activeDot(pictures));
        pictures.smoothScrollBy(pictures.getWidth() / 4, 0); // not past the middle: back to the second
        await("back on the second picture", () -> pictures.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && lm.findViewByPosition(1) != null && lm.findViewByPosition(1).getLeft() == 0);
        assertEquals(1, activeDot(pictures));
    }

    @Test
    public void aPictureRowShowsOnlyItsOwnDownloadsAndKeepsItsFullPicture() throws Exception {
        threePosts();
        RecyclerView pictures = row(openFeed(3), 0).findViewById(R.id.imagesRecyclerView);
        await("the first picture", () -> shown(pictures, 0) != null);
        settle();
        java.util.List<Runnable> downloads = new java.util.ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        LoadImageAdapter adapter = (LoadImageAdapter) pictures.getAdapter();
        LoadImageAdapter.ViewHolder holder = (LoadImageAdapter.ViewHolder) pictures.findViewHolderForAdapterPosition(0);
        adapter.onBindViewHolder(holder, 0); // sea (blue)
        adapter.onBindViewHolder(holder, 1); // scrolled on before they finish: forest (green)
        for (int i : new int[] {3, 2, 0, 1}) downloads.get(i).run(); // forest's full picture, its thumbnail, then sea's
        idle();
        Bitmap b = shown(pictures, 0);
        int c = b.getPixel(0, 0); // the thumbnail's corners are rounded off
        assertTrue(Integer.toHexString(c), Color.alpha(c) == 255 && Color.green(c) > 200 && Color.blue(c) < 50);
    }

    @Test
    public void feedPlaysAPostsVideo() throws Exception {
        threePosts();
        View post = row(openFeed(3), 1);
        View play = post.findViewById(R.id.public_button_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        idle();
        assertEquals(View.VISIBLE, post.findViewById(R.id.lay_video).getVisibility());
        assertEquals(View.INVISIBLE, play.getVisibility());
        ShadowVideoView video = Shadow.extract((VideoView) post.findViewById(R.id.videoViewPost));
        assertEquals("http://www.feed-host.example/feed/2-clip.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    @Test
    public void feedSharesAPostsPicture() throws Exception {
        threePosts();
        View post = row(openFeed(3), 0);
        File cached = new File(ProvideBase.PathStorageCache, "3-a.jpg");
        await("the picture downloaded", () -> cached.length() == new File(feed, "3/a.jpg").length());
        settle();
        post.findViewById(R.id.public_button_share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpg", send.getType());
        assertEquals("Swipe: sea, forest\nand sunset.  Knock team", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ru.ixbevex.Knock.provider", uri.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(Files.readAllBytes(new File(feed, "3/a.jpg").toPath()), in.readAllBytes());
        }
    }

    @Test
    public void emptyFeedListsNothing() throws Exception {
        RecyclerView list = openFeed(0);
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void failedFeedRequestListsNothing() throws Exception {
        threePosts();
        relay.close(); // a relay without the feed: 404
        System.clearProperty("knock.feed.dir");
        relay = KnockRelay.start(HOST);
        RecyclerView list = openFeed(0);
        settle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    // ---- About ----

    @Test
    public void aboutFindsANewerVersionAndDownloadsItWithProgress() throws Exception {
        byte[] apk = apk("1.4.8.0", 300_000);
        AboutActivity about = openAbout();
        assertEquals("Версия 1.4.7.6", text(about.getWindow().getDecorView(), R.id.textVersion));
        TextView found = about.findViewById(R.id.textNewUpdate);
        Button load = about.findViewById(R.id.butLoadAndInst);
        await("the version check", () -> found.getVisibility() == View.VISIBLE);
        assertEquals("Доступна новая версия 1.4.8.0", found.getText().toString());
        assertEquals(View.VISIBLE, load.getVisibility());

        download(load);
        ProgressBar progress = about.findViewById(R.id.progressBarLoad);
        File loaded = new File(ProvideBase.PathStorageCache, "knock.apk");
        await("the download", () -> loaded.length() == apk.length && progress.getVisibility() == View.INVISIBLE);
        assertArrayEquals(apk, Files.readAllBytes(loaded.toPath()));
        assertEquals(apk.length, progress.getMax());
        assertEquals(apk.length, progress.getProgress());
        assertEquals(View.VISIBLE, load.getVisibility());
        assertEquals(app.getString(R.string.loadprogress), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadSaysSoAndATapAgainLoads() throws Exception {
        byte[] apk = apk("1.4.8.0", 1000);
        AboutActivity about = openAbout();
        Button load = about.findViewById(R.id.butLoadAndInst);
        await("the version check", () -> load.getVisibility() == View.VISIBLE);
        File served = new File(update, "knock.apk");
        Files.delete(served.toPath()); // gone from the server: 404
        download(load);
        await("the failure", () -> app.getString(R.string.some_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, load.getVisibility());
        File loaded = new File(ProvideBase.PathStorageCache, "knock.apk");
        assertFalse(loaded.exists()); // no empty apk left by the failure
        Files.write(served.toPath(), apk);
        download(load); // a new download, not the finished one
        await("the download", () -> loaded.length() == apk.length && load.getVisibility() == View.VISIBLE);
        assertArrayEquals(apk, Files.readAllBytes(loaded.toPath()));
    }

    @Test
    public void aboutOffersNothingWhenNoneIsNewer() throws Exception {
        apk("1.4.7.6", 1000); // the installed version
        AboutActivity about = openAbout();
        TextView found = about.findViewById(R.id.textNewUpdate);
        await("the version check", () -> found.getVisibility() == View.VISIBLE);
        assertTrue(found.getText().toString().endsWith(" 1.4.7.6"));
        assertEquals(View.INVISIBLE, about.findViewById(R.id.butLoadAndInst).getVisibility());
    }

    @Test
    public void aboutComparesTheVersionsPartByPart() throws Exception {
        apk("1.5", 1000); // newer than 1.4.7.6, with fewer parts
        AboutActivity about = openAbout();
        await("the update offered", () -> about.findViewById(R.id.butLoadAndInst).getVisibility() == View.VISIBLE);
    }

    @Test
    public void failedVersionRequestOffersNothing() throws Exception {
        Files.writeString(new File(update, "version").toPath(), "1.4.8.0"); // but no knock.apk: 404
        AboutActivity about = openAbout();
        TextView found = about.findViewById(R.id.textNewUpdate);
        await("the version check", () -> found.getVisibility() == View.VISIBLE);
        assertTrue(found.getText().toString().endsWith(" 0.0.0.0")); // the code's answer to a failed request
        assertEquals(View.INVISIBLE, about.findViewById(R.id.butLoadAndInst).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    // ---- data, screens, waiting ----

    /** Posts 1 (two pictures, no avatar), 2 (a picture and a video), 3 (three pictures, an avatar). */
    private void threePosts() throws IOException {
        post(1, "name: Early bird\ntitle: The first post\ndate: 2026-12-01 07:00:00\n\nHello.\n",
                "one.png", Color.RED, "two.jpg", Color.GREEN);
        post(2, "name: Video desk\ntitle: A video\ndate: 2026-12-09 09:15:00\n\nPlay it.\n",
                "poster.jpg", Color.GRAY, "avatar.jpg", Color.RED);
        Files.write(new File(feed, "2/clip.mp4").toPath(), "\0\0\0\u0018ftypisom\0\0\u0002\0isommp41".getBytes(US_ASCII));
        post(3, "name: Knock team\ntitle: Three pictures\ndate: 2026-12-10 18:30:00\n\nSwipe: sea, forest\nand sunset.\n",
                "a.jpg", Color.BLUE, "b.jpg", Color.GREEN, "c.png", Color.YELLOW, "avatar.png", Color.MAGENTA);
    }

    private void post(int id, String text, Object... pictures) throws IOException {
        File dir = new File(feed, String.valueOf(id));
        dir.mkdirs();
        Files.writeString(new File(dir, "post.txt").toPath(), text, UTF_8);
        for (int i = 0; i < pictures.length; i += 2) {
            String name = (String) pictures[i];
            Bitmap b = Bitmap.createBitmap(name.startsWith("avatar") ? 64 : 400, name.startsWith("avatar") ? 64 : 250, Bitmap.Config.ARGB_8888);
            b.eraseColor((Integer) pictures[i + 1]);
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
    }

    private byte[] apk(String version, int size) throws IOException {
        byte[] apk = new byte[size];
        new Random(size).nextBytes(apk);
        Files.write(new File(update, "knock.apk").toPath(), apk);
        Files.writeString(new File(update, "version").toPath(), version + "\n");
        return apk;
    }

    /** Taps About's download button and says yes. */
    private static void download(Button load) {
        load.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The main screen's feed tab, once it lists that many posts. */
    private RecyclerView openFeed(int posts) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(3).select();
        await("the feed tab", () -> main.findViewById(R.id.ListPublicPostView) != null
                && ((RecyclerView) main.findViewById(R.id.ListPublicPostView)).getAdapter() != null);
        RecyclerView list = main.findViewById(R.id.ListPublicPostView);
        if (posts > 0) await(posts + " posts", () -> list.getAdapter().getItemCount() == posts && list.getChildCount() > 0);
        return list;
    }

    /** About, from the drawer. */
    private AboutActivity openAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    private static View row(RecyclerView list, int n) throws Exception {
        list.scrollToPosition(n);
        await("row " + n, () -> list.findViewHolderForAdapterPosition(n) != null);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The downloaded bitmap picture n shows, or null while it shows the placeholder. */
    private static Bitmap shown(RecyclerView pictures, int n) {
        RecyclerView.ViewHolder h = pictures.findViewHolderForAdapterPosition(n);
        ImageView v = h == null ? null : h.itemView.findViewById(R.id.item_image_public);
        return v != null && fromResource(v) == 0 ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /** The drawable resource an ImageView shows, 0 for a bitmap set by the app. */
    private static int fromResource(ImageView v) {
        return v.getDrawable() == null ? -1 : shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /** The dot DotsIndicatorDecoration draws in the active colour (dot i at its centre), or -1. */
    private int activeDot(RecyclerView pictures) {
        Bitmap b = Bitmap.createBitmap(pictures.getWidth(), pictures.getHeight(), Bitmap.Config.ARGB_8888);
        pictures.draw(new Canvas(b));
        int n = pictures.getAdapter().getItemCount(), radius = 10, padding = 20, y = pictures.getHeight() - 20;
        float x0 = (pictures.getWidth() - (radius * 2f * n + padding * (n - 1f))) / 2f + radius;
        int active = -1;
        for (int i = 0; i < n; i++) {
            int c = b.getPixel(Math.round(x0 + i * (radius * 2 + padding)), y);
            if (c == ContextCompat.getColor(app, R.color.colorPrimaryOrange)) active = i;
            else assertEquals("dot " + i, ContextCompat.getColor(app, R.color.colorPrimary), c);
        }
        return active;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 15_000_000_000L; !condition.getAsBoolean(); Thread.sleep(10)) {
            if (System.nanoTime() > end) fail("no " + what + " after 15 s");
            idle();
        }
    }

    /** Until the AsyncTasks started so far have run (they run one after another) and posted their results. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        while (!done.await(10, TimeUnit.MILLISECONDS)) idle();
        idle();
        idle();
    }

    /** An HTTP proxy that only tunnels (CONNECT), to the HTTPS port whatever host:port is asked for. */
    private static ServerSocket tunnel(String host, int port) throws IOException {
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName(host));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket client = server.accept();
                    InputStream in = client.getInputStream();
                    for (int state = 0, b; state < 4 && (b = in.read()) >= 0; ) { // up to the blank line
                        state = b == (state % 2 == 0 ? '\r' : '\n') ? state + 1 : b == '\r' ? 1 : 0;
                    }
                    Socket target = new Socket(host, port);
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(US_ASCII));
                    pipe(client, target);
                    pipe(target, client);
                } catch (IOException e) {
                    // closed
                }
            }
        }, "test-tunnel");
        t.setDaemon(true);
        t.start();
        return server;
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try (from; to) {
                from.getInputStream().transferTo(to.getOutputStream());
            } catch (IOException e) {
                // either side closed
            }
        }, "test-tunnel-pipe");
        t.setDaemon(true);
        t.start();
    }
}
