/*
 * Drives MainActivity, SettingsActivity and FilesChoose under Robolectric on storage mounted
 * through KnockHost, with each test starting from an own uid, one contact, one message and one
 * call in the base. Helpers open the settings screen through the drawer and start FilesChoose for
 * a result from a settings button. Other helpers send the chooser's result back to the paused
 * settings screen and find FilesChoose rows by the File stored as each row's tag. Tests compare
 * each setting with what its reader sees afterwards, decode the own QR code, back up, clear and
 * restore the base, and walk FilesChoose through browsing, sorting, layouts, opening files, a
 * refused permission and late thumbnails. FilesChoose, ProvideBase and the tab adapter keep state
 * in static fields, so setUp, tearDown and plainChooser reset those fields.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.Knock.host.KnockHost;

/** Settings end to end: each setting and its reader, the own QR code, backup, restore and clearing of the base, and FilesChoose's jobs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Same length as an own uid.
     */
    private static final String BOB = "0123456789abcdef0123456789abcdef";
    /**
     * Robolectric's application, used as the context for every ProvideBase here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ProvideBase base;
    private File root;
    private File download;
    private ActivityController<MainActivity> main;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() {
        // FilesChoose shows the mounted root as PHONE and its Download folder as PHONE/Download.
        root = KnockHost.mountStorage().toFile();
        download = new File(root, Environment.DIRECTORY_DOWNLOADS);
        // These static fields outlive a test, so they are reset before the base and the activities
        // read them.
        ProvideBase.PathStorageMain = "";
        ProvideBase.openid = "";
        MainActivity.mLisenService = null;
        base = new ProvideBase(app);
        base.LoadMyUid();
        base.SaveContact("Bob", BOB, "3", "", "");
        // The seeded message leaves one chat; a backup is later expected to hold one row in
        // MyChater and one in MessRoom.
        base.InsertNewMessage("Привет", BOB, ProvideBase.openid, new Date(), (byte) 0, (byte) 0, (byte) 0);
        base.AddCallOut(BOB, new Date(), "callEndOut", 42);
        // So that a bind to LisenService succeeds, Robolectric hands the caller the binder of a
        // service it built itself.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LisenService.class),
                Robolectric.buildService(LisenService.class).get().onBind(null));
        // setup runs create, start, post-create, resume and visible, so the drawer and the lists
        // exist before any test touches them.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        base.CloseBase();
        Arrays.fill(ProvideBase.ipserver, (byte) 0); // static: later tests in this JVM start without an address
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so posted work and AsyncTask results land
        // before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawer's settings item. */
    private SettingsActivity openSettings() {
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // The drawer item starts SettingsActivity; that started intent is then built into a real
        // activity, keeping its extras.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        return settings.get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * Clicks a button of the most recent AlertDialog, then idles so whatever its click handler
     * posts has run.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /**
     * Reads every pixel as ARGB, then lets ZXing binarize and decode them; decode throws when no
     * QR code is found.
     */
    private static String read(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** A FilesChoose that a settings button started for a result, and that request. */
    private ShadowActivity.IntentForResult request;

    /**
     * The chooser is built from the exact intent the button started, so it sees the mode the
     * settings screen set up.
     */
    private FilesChoose chooseFrom(int button) {
        settings.get().findViewById(button).performClick();
        request = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(FilesChoose.class.getName(), request.intent.getComponent().getClassName());
        // Settings goes to the background while the chooser is in front; answer later restarts and
        // resumes it.
        settings.pause().stop();
        return Robolectric.buildActivity(FilesChoose.class, request.intent).setup().get();
    }

    /** The chooser closed: its answer goes back to the settings screen. */
    private void answer(FilesChoose chooser) {
        assertTrue(chooser.isFinishing());
        // Hands the chooser's result code and data to the settings screen as the activity result
        // for that request.
        shadowOf(settings.get()).receiveResult(request.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        settings.restart().resume();
        idle();
    }

    /** FilesChoose in the plain mode, opened in folder dir. */
    private static FilesChoose plainChooser(File dir) {
        // The four mode flags are static, so all are cleared to get the plain mode whatever an
        // earlier chooser left set.
        FilesChoose.QrCodeTrue = false;
        FilesChoose.ChatSentTrue = false;
        FilesChoose.BackUpTrue = false;
        FilesChoose.PikDirTrue = false;
        // currDir is the folder the chooser opens in.
        FilesChoose.currDir = dir.getAbsolutePath();
        return Robolectric.buildActivity(FilesChoose.class).setup().get();
    }

    private static RecyclerView rows(FilesChoose chooser) {
        idle();
        return chooser.findViewById(R.id.filesListView);
    }

    /** The listed names, in order. */
    private static List<String> names(FilesChoose chooser) {
        RecyclerView rv = rows(chooser);
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read, so the list is what is on screen.
        for (int i = 0; i < rv.getChildCount(); i++) names.add(((File) rv.getChildAt(i).getTag()).getName());
        return names;
    }

    private static void tapRow(FilesChoose chooser, String name) {
        RecyclerView rv = rows(chooser);
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((File) rv.getChildAt(i).getTag()).getName().equals(name)) {
                rv.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // Reached when no laid-out row carries a file of that name.
        fail("no row " + name);
    }

    /** Another app that views files of this type. */
    static void viewer(Application app, String type) throws Exception {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        // Registers an activity with a VIEW filter for the given MIME type so intents of that type
        // resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private static File write(File dir, String name, String text) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Back up through the button into the folder Backups at the storage root. */
    private File backUp() {
        // Created before the chooser lists the storage root, so Backups appears as a row there.
        new File(root, "Backups").mkdirs();
        FilesChoose chooser = chooseFrom(R.id.bBackUpBase);
        assertTrue(FilesChoose.PikDirTrue);
        assertEquals("PHONE/Download", text(chooser, R.id.txtCurrentFolder));
        // The backup chooser starts in Download; butSdDir jumps to the storage root, where Backups
        // is tapped and then picked as the target folder.
        chooser.findViewById(R.id.butSdDir).performClick();
        tapRow(chooser, "Backups");
        chooser.findViewById(R.id.butDirPik).performClick();
        answer(chooser);
        // The backup is written into the picked folder under the name mybase.s3db.
        return new File(new File(root, "Backups"), "mybase.s3db");
    }

    private void restore(String name) {
        FilesChoose chooser = chooseFrom(R.id.bRestoreBase);
        assertTrue(FilesChoose.BackUpTrue);
        // restore does not change folder, so the file must lie in Download, where this chooser
        // opens.
        tapRow(chooser, name);
        answer(chooser);
    }

    @Test
    public void relayAddressReachesTheNetworkCode() {
        SettingsActivity s = openSettings();
        assertTrue(((CheckBox) s.findViewById(R.id.cBoxAutoIP)).isChecked());
        type(s, R.id.EditTextIp, "127.0.0.9");
        // The typed address is applied when settings pauses.
        settings.pause();
        assertArrayEquals(new byte[]{127, 0, 0, 9}, ProvideBase.ipserver); // the array the network threads hold
        // A newly built ProvideBase reads the same address back from storage.
        assertEquals("127.0.0.9", new ProvideBase(app).ReadIpServers());

        settings.resume();
        // Only three parts: on pause it is refused with a toast and the stored address stays
        // 127.0.0.9.
        type(s, R.id.EditTextIp, "127.0.0");
        settings.pause();
        assertEquals("Неверный IP-адрес сервера", ShadowToast.getTextOfLatestToast());
        assertEquals("127.0.0.9", new ProvideBase(app).ReadIpServers());

        settings.resume();
        // Unchecking automatic address lookup stores 0 for getAutoGetIp.
        s.findViewById(R.id.cBoxAutoIP).performClick();
        assertEquals(0, new PrefWork().getAutoGetIp()); // LisenService then keeps this address
    }

    @Test
    public void voicePitchSetsTheCaptureRate() {
        // Granted so createAudioRecorder can build its AudioRecord.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SettingsActivity s = openSettings();
        assertTrue(((RadioButton) s.findViewById(R.id.rButtNormalVoice)).isChecked());
        s.findViewById(R.id.rButtHighVoice).performClick();
        assertEquals(0.8, new PrefWork().getVoiceK(), 1e-6);
        RecordAudioFileVoice voice = new RecordAudioFileVoice(null, "1");
        voice.createAudioRecorder();
        // High voice stores factor 0.8, and 22050 times 0.8 gives the 17640 Hz capture rate.
        assertEquals(17640, voice.audioRecord.getSampleRate()); // played at 22050 Hz: higher
        s.findViewById(R.id.rButtLowVoice).performClick();
        assertEquals(1.25, new PrefWork().getVoiceK(), 1e-6);
        voice.createAudioRecorder();
        // Low voice stores 1.25; 22050 times 1.25 is 27562.5, read back as 27562.
        assertEquals(27562, voice.audioRecord.getSampleRate());
        settings.pause().stop().destroy();
        // A new settings screen shows the saved choice checked.
        assertTrue(((RadioButton) openSettings().findViewById(R.id.rButtLowVoice)).isChecked());
    }

    @Test
    public void deliveryNotificationsOff() {
        SettingsActivity s = openSettings();
        assertTrue(((CheckBox) s.findViewById(R.id.cBoxSettNotify)).isChecked());
        s.findViewById(R.id.cBoxSettNotify).performClick();
        // Unchecking stores the setting that notifyDeliLoad reads, so a fresh ProvideBase sees
        // false.
        assertFalse(new ProvideBase(app).notifyDeliLoad()); // ServiceSendMessageThread then shows none
    }

    @Test
    public void ownQrCodeCarriesUidAndName() throws Exception {
        SettingsActivity s = openSettings();
        assertEquals(32, ProvideBase.openid.length());
        assertEquals(ProvideBase.openid, text(s, R.id.txtContentUid));
        type(s, R.id.txtContentName, "Алиса");
        // Fields joined by &: the own uid, the typed name, and empty ProfileUID and KeyUID values.
        String payload = "UID:" + ProvideBase.openid + "&NameUID:Алиса&ProfileUID:&KeyUID:";
        // Read after typing the name, so the image shown is the one rebuilt from the new text.
        Bitmap qr = ((BitmapDrawable) ((ImageView) s.findViewById(R.id.imgview)).getDrawable()).getBitmap();
        assertEquals(payload, read(qr));
        // another device reads a picture of it as FilesChoose's QR mode does
        File picture = new File(new File(root, Environment.DIRECTORY_PICTURES), "me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so QrCodeReadFile decodes the same pixels the screen showed.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(payload, new QrCodeReadFile().QrResult(picture.getAbsolutePath()));

        settings.pause().stop().destroy();
        // The typed name is saved by the time settings is destroyed, and a new settings screen
        // shows it.
        assertEquals("Алиса", base.LoadMyName());
        assertEquals("Алиса", text(openSettings(), R.id.txtContentName));
    }

    @Test
    public void backsUpTheBaseIntoThePickedFolder() {
        openSettings();
        File copy = backUp();
        assertEquals("Копия базы сохранена: mybase.s3db", ShadowToast.getTextOfLatestToast());
        assertTrue(copy.length() > 0);
        // The copy is opened read-only as a separate database to count its rows.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "MyChater"));
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "MessRoom"));
        }
    }

    @Test
    public void clearsTheBaseAfterConfirming() {
        String uid = ProvideBase.openid;
        SettingsActivity s = openSettings();
        s.findViewById(R.id.bClearBase).performClick();
        // Cancelling the dialog leaves the seeded contact in place.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, base.LoadContacts().size());
        s.findViewById(R.id.bClearBase).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming empties contacts, chat rooms and calls.
        assertEquals(0, base.LoadContacts().size());
        assertEquals(0, base.LoadListRooms().size());
        assertEquals(0, base.LoadCalls().size());
        assertEquals("", base.FindChatByUid(BOB));
        base.LoadMyUid();
        // The own uid survives clearing the base.
        assertEquals(uid, ProvideBase.openid);

        settings.pause().stop().destroy();
        // Resuming MainActivity reloads its lists, which are then both empty.
        main.pause().resume();
        idle();
        assertEquals(0, ((ListView) main.get().findViewById(R.id.ListContacts)).getCount());
        assertEquals(0, tab_rooms_chat.mRoomItemListAdapter.getCount());
    }

    @Test
    public void restoresContactsAndChatsFromTheBackup() throws Exception {
        String uid = ProvideBase.openid;
        SettingsActivity s = openSettings();
        File copy = backUp();
        s.findViewById(R.id.bClearBase).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        // A new uid and a different contact stand for a fresh install; after the restore only BOB
        // is listed, so the restore replaces the base instead of merging into it.
        base.ReCreateMyUid(); // as after a new install
        base.SaveContact("Carol", "c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0", "1", "", "");
        // Copied into Download, where the restore chooser opens.
        Files.copy(copy.toPath(), new File(download, "knock.s3db").toPath());

        restore("knock.s3db");
        assertEquals("База восстановлена", ShadowToast.getTextOfLatestToast());
        // The restored base brings the old own uid back into openid and onto the settings screen.
        assertEquals(uid, ProvideBase.openid);
        assertEquals(uid, text(s, R.id.txtContentUid));
        // the test's own ProvideBase had the old base open: it reads the restored one
        List<Contacts> contacts = base.LoadContacts();
        assertEquals(1, contacts.size());
        assertEquals(BOB, contacts.get(0).getUIDContacts());
        assertEquals(1, base.LoadListRooms().size());
        assertEquals("Привет", base.LoadChatMessage(base.FindChatByUid(BOB)).get(1).getMessageText()); // after the date row
        assertEquals(1, base.LoadCalls().size());
        // The static room adapter holds the restored chat even before MainActivity resumes.
        assertEquals(1, tab_rooms_chat.mRoomItemListAdapter.getCount());

        settings.pause().stop().destroy();
        main.pause().resume();
        idle();
        assertEquals(1, ((ListView) main.get().findViewById(R.id.ListContacts)).getCount());
    }

    @Test
    public void refusesARestoreFileThatIsNoBase() throws Exception {
        // A text file and an SQLite file with an unrelated table are both refused with the same
        // toast.
        File notes = write(download, "notes.txt", "это не база");
        File other = new File(download, "other.db");
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(other, null)) {
            db.execSQL("CREATE TABLE t (x INTEGER)");
        }
        openSettings();
        restore("notes.txt");
        assertEquals("Файл не является копией базы", ShadowToast.getTextOfLatestToast());
        restore("other.db");
        assertEquals("Файл не является копией базы", ShadowToast.getTextOfLatestToast());

        // A refused restore keeps both chosen files and leaves the open base and a newly opened
        // one unchanged. It also leaves no .restore file beside the database.
        assertTrue(notes.exists() && other.exists());
        assertEquals(BOB, base.LoadContacts().get(0).getUIDContacts());
        assertEquals(BOB, new ProvideBase(app).LoadContacts().get(0).getUIDContacts());
        assertFalse(new File(app.getDatabasePath("mybase.s3db").getPath() + ".restore").exists());
    }

    @Test
    public void filesChooseBrowsesUpAndJumps() throws Exception {
        write(new File(download, "Docs"), "a.txt", "a");
        FilesChoose chooser = plainChooser(download);
        assertEquals("PHONE/Download", text(chooser, R.id.txtCurrentFolder));
        tapRow(chooser, "Docs");
        assertEquals("PHONE/Download/Docs", text(chooser, R.id.txtCurrentFolder));
        assertEquals(List.of("a.txt"), names(chooser));
        // Home moves up one folder, from Docs back to Download.
        shadowOf(chooser).clickMenuItem(android.R.id.home);
        assertEquals("PHONE/Download", text(chooser, R.id.txtCurrentFolder));
        chooser.onBackPressed();
        // Back also moves up; from Download it reaches the storage root.
        assertEquals("PHONE", text(chooser, R.id.txtCurrentFolder));
        assertTrue(names(chooser).contains("Download"));
        chooser.findViewById(R.id.butAppDir).performClick();
        // butAppDir jumps to the Knock folder inside Download.
        assertEquals("PHONE/Download/Knock", text(chooser, R.id.txtCurrentFolder));
        chooser.findViewById(R.id.butSdDir).performClick();
        assertEquals("PHONE", text(chooser, R.id.txtCurrentFolder));
        // The pick-folder button is hidden in the plain mode.
        assertEquals(View.INVISIBLE, chooser.findViewById(R.id.butDirPik).getVisibility());
        chooser.onBackPressed();
        // Back at the storage root closes the chooser.
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void filesChooseSortsByNameAndDate() throws Exception {
        File dir = new File(root, "Sort");
        // Timestamps are milliseconds: b.txt is newest, then c.txt, then A.txt.
        write(dir, "b.txt", "b").setLastModified(3_000_000_000L);
        write(dir, "A.txt", "a").setLastModified(1_000_000_000L);
        write(dir, "c.txt", "c").setLastModified(2_000_000_000L);
        FilesChoose chooser = plainChooser(dir);
        assertEquals(List.of("b.txt", "c.txt", "A.txt"), names(chooser)); // newest first
        shadowOf(chooser).clickMenuItem(R.id.sort_item_name);
        assertEquals(List.of("A.txt", "b.txt", "c.txt"), names(chooser));
        shadowOf(chooser).clickMenuItem(R.id.sort_item_date);
        assertEquals(List.of("b.txt", "c.txt", "A.txt"), names(chooser));
    }

    @Test
    public void filesChooseTogglesGridAndList() throws Exception {
        write(download, "a.txt", "a");
        FilesChoose chooser = plainChooser(download);
        RecyclerView rv = rows(chooser);
        // The default grid has two spans of card rows; the menu item switches to a one-span list
        // of plain rows and back.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertNotNull(rv.getChildAt(0).findViewById(R.id.fileCardImage));
        shadowOf(chooser).clickMenuItem(R.id.view_type_file);
        rv = rows(chooser);
        assertEquals(1, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertNull(rv.getChildAt(0).findViewById(R.id.fileCardImage)); // the plain list row
        // Every item of the adapter is laid out as a row.
        assertEquals(names(chooser).size(), rv.getAdapter().getItemCount());
        shadowOf(chooser).clickMenuItem(R.id.view_type_file);
        rv = rows(chooser);
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        assertNotNull(rv.getChildAt(0).findViewById(R.id.fileCardImage));
    }

    @Test
    public void filesChooseOpensAFileWithAnotherApp() throws Exception {
        File notes = write(download, "notes.txt", "text");
        viewer(app, "text/plain");

        FilesChoose chooser = plainChooser(download);
        tapRow(chooser, "notes.txt");
        // Read from the application shadow; the intent carries FLAG_ACTIVITY_NEW_TASK.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file goes out as a content URI of the app's provider, with read permission granted
        // to the viewer.
        assertEquals("content", view.getData().getScheme());
        assertEquals("ru.ixbevex.Knock.provider", view.getData().getAuthority());
        assertEquals("text/plain", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("text", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
        // The content URI yields the same bytes through the provider.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(view.getData())) {
            assertEquals("text", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void filesChooseOffersAFileWithNoViewerToAnImageViewerOrNothing() throws Exception {
        write(download, "scan.pdf", "%PDF");
        FilesChoose chooser = plainChooser(download);
        // With activity checking on, starting an intent that no registered activity resolves
        // fails, and no viewer is registered yet.
        shadowOf(app).checkActivities(true); // no viewer at all: nothing opens
        tapRow(chooser, "scan.pdf");
        assertNull(shadowOf(app).getNextStartedActivity());

        viewer(app, "image/*");
        tapRow(chooser, "scan.pdf");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("content", view.getData().getScheme());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void filesChooseWithoutTheStoragePermissionAsksNoMoreAndStaysEmpty() throws Exception {
        write(download, "a.txt", "a");
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static; raising it to R takes the runtime storage-permission path, and
        // finally puts the old value back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R); // the manifest's target
        try {
            FilesChoose chooser = plainChooser(download);
            ShadowActivity.PermissionsRequest asked = shadowOf(chooser).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
            // Empty arrays are what a cancelled request returns; the second call reports a denial.
            chooser.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]); // cancelled
            chooser.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED}); // "don't ask again"
            // The same request object means the chooser asked no second time.
            assertSame(asked, shadowOf(chooser).getLastRequestedPermission());
            chooser.findViewById(R.id.butSdDir).performClick();
            chooser.findViewById(R.id.butAppDir).performClick();
            shadowOf(chooser).clickMenuItem(R.id.sort_item_name);
            // Jumping folders and sorting still leave the list empty.
            assertEquals(0, rows(chooser).getAdapter().getItemCount());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void filesChooseShowsNoThumbnailDecodedForAFileARowShowedBefore() throws Exception {
        File pictures = new File(root, Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File picture = new File(pictures, "a.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<Runnable> decodes = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the decode can finish after the row is
        // rebound.
        ShadowPausedAsyncTask.overrideExecutor(decodes::add);
        FilesItemListAdapter adapter = new FilesItemListAdapter();
        // Item 0 is the picture and item 1 is the Download folder.
        adapter.setFiles(Arrays.asList(picture, download));
        FilesItemListAdapter.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        // Binding the picture row queues exactly one thumbnail decode.
        assertEquals(1, decodes.size());
        adapter.bindViewHolder(row, 1); // scrolled: the row shows the folder before the decode ends
        ImageView icon = row.itemView.findViewById(R.id.fd_icon);
        android.graphics.drawable.Drawable folder = icon.getDrawable();
        decodes.get(0).run();
        idle();
        // The late decode leaves the folder icon in place.
        assertSame(folder, icon.getDrawable());
    }
}
