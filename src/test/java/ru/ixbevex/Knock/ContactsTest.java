/*
 * End-to-end Robolectric tests of contact handling across MainActivity's contact list,
 * ContactActivity (add, edit, group, avatar, key reset, delete, share) and the three ways a QR
 * code arrives: shown on screen, picked as an image file through FilesChoose, or seen by
 * CameraScanQrCode. setUp mounts fresh storage through KnockHost, clears the static storage path
 * and own uid, seeds Bob with a secret key, answers MainActivity's bindService with a real
 * LisenService binder, and starts MainActivity. Screens are chained by taking the next started
 * intent from a shadow and building the target activity with it. Going back is imitated by pausing
 * and stopping the contact controller, then calling restart().resume(). ZXing encodes payloads and
 * decodes shown bitmaps, so assertions compare text rather than pixels.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import ru.ixbevex.Knock.host.KnockHost;

/** Contacts end to end: the list, add, edit, avatar, key, delete, share and QR codes (shown, file, camera). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {
    /**
     * Two 32-character uids; listsContactsAndAddsOneByItsUid shows that a six-character uid is
     * refused.
     */
    private static final String BOB = "0123456789abcdef0123456789abcdef";
    private static final String CAROL = "c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0c0";
    /**
     * Bob's secret key. Tests check that it survives edits, is cleared only by the reset, and is
     * taken over from a QR code that carries it.
     */
    private static final String KEY = "K3yK3yK3yK3yK3yK3yK3yK3yK3yK3yK3";
    private final Application app = RuntimeEnvironment.getApplication();
    private ProvideBase base;
    private File root;
    private ActivityController<MainActivity> main;
    private ActivityController<ContactActivity> contact;

    @Before
    public void setUp() {
        // Each test gets its own mounted storage; root is where Pictures, DCIM and Download are
        // created.
        root = KnockHost.mountStorage().toFile();
        ProvideBase.PathStorageMain = ""; // chosen anew on this storage
        ProvideBase.openid = "";
        MainActivity.mLisenService = null;
        base = new ProvideBase(app);
        base.LoadMyUid();
        base.SaveContact("Bob", BOB, "3", "", KEY);
        // bindService for LisenService is answered with the binder of a service built by
        // Robolectric, so MainActivity's connection receives a real binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LisenService.class),
                Robolectric.buildService(LisenService.class).get().onBind(null));
        // MainActivity is built after the base is seeded, so its list starts with Bob alone.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Only the base is closed; the activity controllers are left as the test ended.
        base.CloseBase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView list() {
        // Idling first lets the list adapter's posted updates run before rows are read.
        idle();
        return main.get().findViewById(R.id.ListContacts);
    }

    private ContactActivity openContact(Activity from) {
        // The chosen intent must target ContactActivity; the controller is kept in the field so
        // backToContact and the lifecycle calls in tests can reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
        contact = Robolectric.buildActivity(ContactActivity.class, intent).setup();
        return contact.get();
    }

    private ContactActivity openBob() {
        // Row 0 is Bob, the only seeded contact.
        list().getChildAt(0).performClick();
        return openContact(main.get());
    }

    private ContactActivity openNew() {
        main.get().findViewById(R.id.bAddNewContact).performClick();
        return openContact(main.get());
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /**
     * The latest dialog is cast to the androidx AlertDialog, so it fails if the screen showed
     * another kind.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog's buttons answer through its handler. */
    private static void press(AlertDialog d, int button) {
        // The idle after the click lets the button's handler finish before the caller asserts.
        d.getButton(button).performClick();
        idle();
    }

    private static Bitmap qr(String payload, int size) throws Exception {
        // The payload is encoded into a size×size matrix and copied into a row-major pixel array:
        // index i is x = i % size, y = i / size, so for size 300 index 301 is the pixel (1, 1).
        BitMatrix m = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, size, size);
        int[] px = new int[size * size];
        for (int i = 0; i < px.length; i++) px[i] = m.get(i % size, i / size) ? Color.BLACK : Color.WHITE;
        return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap white(int w, int h) {
        // A plain white picture that holds no code, used where no code must be found.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return b;
    }

    private static Bitmap shown(Activity a, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static String read(Bitmap b) throws Exception {
        // Pixels are read row by row into RGBLuminanceSource, binarized with HybridBinarizer and
        // decoded; decode throws when no code is found, so a call here asserts that a code exists.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    private static File png(File dir, String name, Bitmap b) throws Exception {
        // Creates the directory first, then writes lossless PNG at full quality so decoding sees
        // the exact modules.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static String payload(String uid, String name, String key) {
        // Builds the text a contact QR code carries, with the profile field always empty. For
        // example, payload(BOB, "", "") is exactly what Bob's screen shows in
        // opensAndEditsNameAndGroup.
        return "UID:" + uid + "&NameUID:" + name + "&ProfileUID:" + "&KeyUID:" + key;
    }

    /** The contact menu's file item: FilesChoose in QR mode, starting at Pictures. */
    private FilesChoose chooseQrFile() {
        // Besides the intent, the static QrCodeTrue flag must be set for FilesChoose to act as a
        // QR picker.
        shadowOf(contact.get()).clickMenuItem(R.id.file_item_contact);
        Intent intent = shadowOf(contact.get()).getNextStartedActivity();
        assertEquals(FilesChoose.class.getName(), intent.getComponent().getClassName());
        assertTrue(FilesChoose.QrCodeTrue);
        // The contact screen is paused and stopped so that backToContact's restart().resume() is a
        // valid lifecycle step.
        contact.pause().stop();
        return Robolectric.buildActivity(FilesChoose.class, intent).setup().get();
    }

    private static void tapRow(FilesChoose chooser, File file) {
        // Rows are matched by their File tag; the test fails if that file's row is not among the
        // laid-out children.
        idle();
        RecyclerView rows = chooser.findViewById(R.id.filesListView);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (file.equals(rows.getChildAt(i).getTag())) {
                rows.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no row for " + file);
    }

    private void backToContact() {
        // Brings the stopped contact screen back to the front, where it shows what the chooser or
        // scanner left for it.
        contact.restart().resume();
    }

    /** A camera preview frame: the picture's luma as the Y plane, grey chroma. */
    private static byte[] nv21(Bitmap b) {
        // NV21 holds w×h luma bytes followed by w×h/2 interleaved chroma bytes, all preset to 128
        // for neutral chroma. Luma uses the BT.601 weights 0.299, 0.587 and 0.114 scaled by 1000;
        // a white pixel gives (299+587+114)×255/1000 = 255, stored as the signed byte −1.
        int w = b.getWidth(), h = b.getHeight();
        int[] px = new int[w * h];
        b.getPixels(px, 0, w, 0, 0, w, h);
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, (byte) 128);
        for (int i = 0; i < px.length; i++) {
            f[i] = (byte) ((299 * Color.red(px[i]) + 587 * Color.green(px[i]) + 114 * Color.blue(px[i])) / 1000);
        }
        return f;
    }

    /**
     * Bob's row shows his name, the group name Friends and his uid. A six-character uid is refused
     * with a toast and stored nowhere; GetIdByUidContact returns an empty string for it. A full
     * uid is saved and its QR code becomes visible.
     */
    @Test
    public void listsContactsAndAddsOneByItsUid() {
        ListView list = list();
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("Bob", text(row, R.id.NameContact));
        assertEquals("Friends", text(row, R.id.GroupContact));
        assertEquals(BOB, text(row, R.id.UIDContact));

        ContactActivity a = openNew();
        assertEquals(app.getString(R.string.new_contact), a.getSupportActionBar().getTitle());
        assertEquals("", text(a, R.id.editName));
        type(a, R.id.editUid, "c0c0c0");
        a.findViewById(R.id.butSaveNewContact).performClick();
        assertEquals(app.getString(R.string.wrong_uid), ShadowToast.getTextOfLatestToast());
        assertEquals("", base.GetIdByUidContact("c0c0c0"));

        type(a, R.id.editName, "Carol");
        type(a, R.id.editUid, CAROL);
        a.findViewById(R.id.butSaveNewContact).performClick();
        assertEquals("Контакт добавлен", ShadowToast.getTextOfLatestToast());
        assertEquals("Carol", base.GetNameUid(CAROL));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgQrContact).getVisibility());

        // Pausing and resuming the main screen reloads the list, which now has two rows.
        main.pause().resume();
        assertEquals(2, list().getCount());
    }

    /**
     * The QR code shown for a saved contact carries only the uid: name and key are empty in it, so
     * the key never leaves the device in that image.
     */
    @Test
    public void opensAndEditsNameAndGroup() throws Exception {
        ContactActivity a = openBob();
        assertEquals("Bob", a.getSupportActionBar().getTitle());
        assertEquals("Bob", text(a, R.id.editName));
        assertEquals(BOB, text(a, R.id.editUid));
        assertEquals("Friends", text(a, R.id.autoGroup));
        assertEquals(payload(BOB, "", ""), read(shown(a, R.id.imgQrContact)));

        type(a, R.id.editName, "Robert");
        a.findViewById(R.id.autoGroup).performClick();
        AlertDialog groups = dialog();
        ListView items = groups.getListView();
        // Picking item 1 in the group dialog shows Family on screen and stores group id 2.
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        press(groups, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Family", text(a, R.id.autoGroup));
        shadowOf(a).clickMenuItem(R.id.save_contact);
        assertEquals("Контакт обновлен", ShadowToast.getTextOfLatestToast());
        // LoadContacts refreshes the static contactsList that the assertions read.
        base.LoadContacts();
        Contacts saved = ProvideBase.contactsList.get(0);
        assertEquals("Robert", saved.getNameContacts());
        assertEquals(2, saved.getIdGroup());
        // Saving the edits leaves the secret key unchanged.
        assertEquals(KEY, base.LoadKeyDefense(BOB));
    }

    /**
     * Dave's group id 99 is not among the groups, and his screen falls back to the first group in
     * groupContactsList.
     */
    @Test
    public void opensAContactWhoseGroupIsGoneInTheFirstGroup() {
        base.SaveContact("Dave", "d0d0d0d0d0d0d0d0d0d0d0d0d0d0d0d0", "99", "", "");
        main.pause().resume();
        list().getChildAt(1).performClick();
        ContactActivity a = openContact(main.get());
        assertEquals(ProvideBase.groupContactsList.get(0).getNameGroups(), text(a, R.id.autoGroup));
    }

    /**
     * With a bad uid, confirming the save on leaving shows the wrong-uid toast. The screen stays
     * open with the typed uid kept, so the input is not lost.
     */
    @Test
    public void savingOnExitWithAWrongUidKeepsTheScreen() {
        ContactActivity a = openNew();
        type(a, R.id.editUid, "c0c0c0");
        ((TextView) a.findViewById(R.id.editName)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        shadowOf(a).clickMenuItem(android.R.id.home);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.wrong_uid), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals("c0c0c0", text(a, R.id.editUid));
    }

    /**
     * After Bob's screen is destroyed, a screen opened from UID and NAME extras saves Carol with
     * no key and its own name. Bob's name and key stay as they were, so nothing carries over
     * between screens.
     */
    @Test
    public void aNewContactFromAUidLinkTakesNothingFromTheContactShownBefore() {
        openBob();
        contact.pause().stop().destroy();
        contact = Robolectric.buildActivity(ContactActivity.class, new Intent(app, ContactActivity.class)
                .putExtra("UID", CAROL).putExtra("NAME", "Carol")).setup();
        ContactActivity a = contact.get();
        a.findViewById(R.id.butSaveNewContact).performClick();
        assertEquals("", base.LoadKeyDefense(CAROL));
        type(a, R.id.editName, "Caroline");
        shadowOf(a).clickMenuItem(R.id.save_contact);
        assertEquals("Caroline", base.GetNameUid(CAROL));
        assertEquals("", base.LoadKeyDefense(CAROL));
        assertEquals("Bob", base.GetNameUid(BOB));
        assertEquals(KEY, base.LoadKeyDefense(BOB));
    }

    /**
     * Picking a 1200×800 red PNG from DCIM writes two avatar files named after the contact id, the
     * full one and the one prefixed with trumb. Saving stores the full file's name in the contact.
     * Deleting hides the delete button, and a later save stores an empty name.
     */
    @Test
    public void setsAndRemovesTheAvatarFromTheGallery() throws Exception {
        ContactActivity a = openBob();
        String id = base.GetIdByUidContact(BOB);
        a.findViewById(R.id.iViewPhoto).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        Bitmap photo = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File picture = png(new File(root, Environment.DIRECTORY_DCIM), "photo.png", photo);
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertTrue(new File(ProvideBase.PathStorageImage, id + "image.avatar").length() > 0);
        assertTrue(new File(ProvideBase.PathStorageImage, "trumb" + id + "image.avatar").length() > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.flDelAvatar).getVisibility());
        shadowOf(a).clickMenuItem(R.id.save_contact);
        assertEquals(id + "image.avatar", base.LoadContact(BOB));
        main.pause().resume(); // the list decodes it with decodeFile: surefire needs --add-opens java.base/java.io
        assertTrue(((ImageView) list().getChildAt(0).findViewById(R.id.ImageContact)).getDrawable()
                instanceof RoundedBitmapDrawable); // not the default picture
        a = openBob();
        Bitmap avatar = shown(a, R.id.iViewPhoto);
        // The centre pixel of the shown avatar must still be red, so it came from the picked
        // picture.
        int centre = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 50);

        a.findViewById(R.id.flDelAvatar).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.flDelAvatar).getVisibility());
        shadowOf(a).clickMenuItem(R.id.save_contact);
        assertEquals("", base.LoadContact(BOB));
    }

    /**
     * After the key reset the key is empty and a second press only reports that no key exists;
     * saving afterwards keeps it empty. The delete dialog names the contact in brackets. Cancel
     * keeps the contact; confirm removes it, finishes the screen and empties the list.
     */
    @Test
    public void resetsTheSecretKeyAndDeletesTheContact() {
        ContactActivity a = openBob();
        a.findViewById(R.id.butKeyExists).performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.reset_secret_key_true), ShadowToast.getTextOfLatestToast());
        assertEquals("", base.LoadKeyDefense(BOB));
        a.findViewById(R.id.butKeyExists).performClick();
        assertEquals(app.getString(R.string.key_not_exists), ShadowToast.getTextOfLatestToast());
        shadowOf(a).clickMenuItem(R.id.save_contact); // the reset key stays reset
        assertEquals("", base.LoadKeyDefense(BOB));

        shadowOf(a).clickMenuItem(R.id.dell_item_contact);
        AlertDialog confirm = dialog();
        assertEquals(app.getString(R.string.contact_name) + " [Bob]",
                text(confirm.getWindow().getDecorView(), android.R.id.message));
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(BOB, base.LoadContacts().get(0).getUIDContacts());
        shadowOf(a).clickMenuItem(R.id.dell_item_contact);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Контакт удален", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals("", base.GetIdByUidContact(BOB));
        main.pause().resume();
        assertEquals(0, list().getCount());
    }

    /**
     * Sharing goes through a chooser wrapping ACTION_SEND with a text/plain link that holds the
     * uid, the name and an empty ProfileUID.
     */
    @Test
    public void sharesTheContactLink() {
        ContactActivity a = openBob();
        shadowOf(a).clickMenuItem(R.id.contact_item_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("http://www.contactshare.example/getnewuser.php?newuid=" + BOB + "&newname=Bob&ProfileUID=",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void addsContactsFromQrImageFiles() throws Exception {
        // The QR code Bob's screen shows, and one with a name and a key, as another device reads them
        File pictures = new File(root, Environment.DIRECTORY_PICTURES);
        // Bob's shown QR code is saved as a picture and Bob is then deleted, so reading the file
        // adds a contact that is not already stored.
        File shownFile = png(pictures, "bob.png", shown(openBob(), R.id.imgQrContact));
        File carolFile = png(pictures, "carol.png", qr(payload(CAROL, "Carol", KEY), 300));
        base.DeleteContact(base.GetIdByUidContact(BOB));

        ContactActivity a = openNew();
        FilesChoose chooser = chooseQrFile();
        // The chooser starts in Pictures under the storage root, labelled PHONE.
        assertEquals("PHONE/Pictures", text(chooser, R.id.txtCurrentFolder));
        tapRow(chooser, shownFile);
        assertTrue(chooser.isFinishing());
        backToContact();
        assertEquals(BOB, text(a, R.id.editUid));
        // The second file carries a name and a key, and both reach the saved contact.
        assertEquals("", text(a, R.id.editName)); // the shown code carries no name

        chooser = chooseQrFile();
        tapRow(chooser, carolFile);
        backToContact();
        assertEquals(CAROL, text(a, R.id.editUid));
        assertEquals("Carol", text(a, R.id.editName));
        a.findViewById(R.id.butSaveNewContact).performClick();
        assertEquals("Carol", base.GetNameUid(CAROL));
        assertEquals(KEY, base.LoadKeyDefense(CAROL));
    }

    /**
     * A PNG with no code leaves both fields empty. A .txt file is not listed in the chooser, and
     * QrResult returns an empty string for it, although its bytes are a PNG of a valid code. The
     * rest walks the folders: the back button, Download and its Knock folder, the SD and app
     * buttons, and back presses up to the root, where one more press finishes the chooser.
     */
    @Test
    public void qrFileErrorsAndFolderLabels() throws Exception {
        File pictures = new File(root, Environment.DIRECTORY_PICTURES);
        File noCode = png(pictures, "blank.png", white(200, 200));
        File notImage = png(pictures, "code.txt", qr(payload(CAROL, "Carol", ""), 300));
        assertEquals("", new QrCodeReadFile().QrResult(notImage.getAbsolutePath()));

        ContactActivity a = openNew();
        FilesChoose chooser = chooseQrFile();
        // Pictures holds blank.png and code.txt, and only the PNG is listed.
        assertEquals(1, ((RecyclerView) chooser.findViewById(R.id.filesListView)).getAdapter().getItemCount()); // no .txt
        tapRow(chooser, noCode);
        assertTrue(chooser.isFinishing());
        backToContact();
        assertEquals("", text(a, R.id.editUid));
        assertEquals("", text(a, R.id.editName));

        // Up from Pictures to the storage root, into Download, its Knock folder, and the buttons
        chooser = chooseQrFile();
        chooser.findViewById(R.id.buttonBackFolder).performClick();
        // Idled for 200 ms so the folder change posted by the back button has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("PHONE", text(chooser, R.id.txtCurrentFolder));
        File download = new File(root, Environment.DIRECTORY_DOWNLOADS);
        tapRow(chooser, download);
        assertEquals("PHONE/Download", text(chooser, R.id.txtCurrentFolder));
        tapRow(chooser, new File(download, "Knock"));
        assertEquals("PHONE/Download/Knock", text(chooser, R.id.txtCurrentFolder));
        chooser.findViewById(R.id.butSdDir).performClick();
        assertEquals("PHONE", text(chooser, R.id.txtCurrentFolder));
        chooser.findViewById(R.id.butAppDir).performClick();
        assertEquals("PHONE/Download/Knock", text(chooser, R.id.txtCurrentFolder));
        // From PHONE/Download/Knock, two back presses go up through Download to PHONE.
        chooser.onBackPressed();
        chooser.onBackPressed();
        assertEquals("PHONE", text(chooser, R.id.txtCurrentFolder));
        chooser.onBackPressed();
        assertTrue(chooser.isFinishing());
    }

    /**
     * The camera permission is granted before the scanner starts. A blank frame leaves the scanner
     * open and ScanObject empty. A frame holding a code with name and key finishes the scanner,
     * releases the camera and fills the new contact's uid and name.
     */
    @Test
    public void scansAContactWithTheCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ContactActivity a = openNew();
        shadowOf(a).clickMenuItem(R.id.photo_item_contact);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CameraScanQrCode.class.getName(), intent.getComponent().getClassName());
        contact.pause().stop();
        CameraScanQrCode scanner = Robolectric.buildActivity(CameraScanQrCode.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                ((ShadowSurfaceView) Shadow.extract(scanner.findViewById(R.id.surView))).getFakeSurfaceHolder();
        // The fake surface holder creates no surface by itself, so its callbacks are fired here to
        // start the preview.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Parameters p = camera.getParameters();
        // The preview size is set to 320×240 to match the frames built below.
        p.setPreviewSize(320, 240);
        camera.setParameters(p);

        shadowOf(camera).invokePreviewCallback(nv21(white(320, 240)));
        assertFalse(scanner.isFinishing());
        assertEquals("", ContactActivity.ScanObject);

        Bitmap frame = white(320, 240);
        // The 220-pixel code drawn at (50, 10) fits inside the 320×240 frame, since 50+220 = 270 ≤
        // 320 and 10+220 = 230 ≤ 240.
        new Canvas(frame).drawBitmap(qr(payload(CAROL, "Carol", KEY), 220), 50, 10, null);
        shadowOf(camera).invokePreviewCallback(nv21(frame));
        assertTrue(scanner.isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        backToContact();
        assertEquals(CAROL, text(a, R.id.editUid));
        assertEquals("Carol", text(a, R.id.editName));
    }
}
