/*
 * Robolectric tests that drive ChatActivity against a ProvideBase seeded in setUp with one contact
 * and a two-message chat. Before building the activity, setUp clears the static service reference
 * and own uid, points the static ChatActivity fields at the seeded chat and passes IdChatLoad, so
 * every test starts on the same screen. Tests type into the chat box and click send, then check
 * the result in three places: the rows read back from the base, the adapter's item types and send
 * marks, and the services or activities Robolectric's shadows recorded. Answers from the send
 * service are imitated with newIntent carrying IdMessage or IdMessage_False, and attachments with
 * a PathFile extra. The helpers idle the main looper before reading views, so posted work and
 * layout have finished.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import ru.ixbevex.Knock.host.KnockHost;

/** The chat screen over a seeded base: shows the chat, sends, and follows the send service's answers. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    /**
     * Uid of the one seeded contact; the uid_chater extra of every send and the static UidChater
     * are compared with it.
     */
    private static final String BOB = "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb";
    private final Application app = RuntimeEnvironment.getApplication();
    private ProvideBase base;
    private String chat;
    private ActivityController<ChatActivity> controller;
    private ChatActivity activity;
    private MessageListRecyclerAdapter adapter;

    @Before
    public void setUp() {
        // Static fields outlive a single test in the same JVM, so the service reference and own
        // uid are cleared before the base is opened.
        MainActivity.mLisenService = null;
        ProvideBase.openid = "";
        base = new ProvideBase(app);
        // After this, ProvideBase.openid is the own uid that the messages below are stored under
        // and that later asserts compare senders with.
        base.LoadMyUid();
        base.SaveContact("Bob", BOB, "1", "", "");
        // The first insert creates the chat and returns a message id; FindIdChat turns it into the
        // chat id the rest of the test uses. opensTheChatWithItsMessages shows this message as
        // Bob's row.
        String first = base.InsertNewMessage("Привет", ProvideBase.openid, BOB, new Date(), (byte) 1, (byte) 0, (byte) 0);
        chat = base.FindIdChat(first);
        // Adds a second message to the same chat; it is shown as an own row after the first.
        base.ExistsNewMessage("Как дела?", ProvideBase.openid, chat, new Date(), (byte) 0, (byte) 0, (byte) 0);

        // The static chat fields and the IdChatLoad extra are set together before setup() so the
        // screen opens this chat and no leftover one.
        ChatActivity.TitleChat = "Bob";
        ChatActivity.UidChater = BOB;
        ChatActivity.IdChat = chat;
        ChatActivity.resumeChat = false;
        controller = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtra("IdChatLoad", chat)).setup();
        activity = controller.get();
        // Kept to check item types and send marks directly, without going through laid-out views.
        adapter = (MessageListRecyclerAdapter) list().getAdapter();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the base is closed, so nothing on the screen uses a
        // closed base.
        controller.pause().stop().destroy();
        base.CloseBase();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.reyclerview_message_list);
    }

    private String shownText(int position) {
        // Idling first lets pending layout run; findViewHolderForAdapterPosition returns null for
        // a row that is not laid out, which the assert reports with its position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " is laid out", holder);
        return ((TextView) holder.itemView.findViewById(R.id.text_message_body)).getText().toString();
    }

    // Robolectric records the screen's bindService as a started service too; sends carry id_message
    static Intent nextSend(Application app) {
        // Each call takes intents off the recorded queue, so a second call finds the next send.
        // Intents without id_message are skipped, and null comes back once the queue is empty.
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !intent.hasExtra("id_message"));
        return intent;
    }

    /**
     * The text is set directly rather than typed; the idle afterwards lets the click's posted work
     * finish before the caller checks the adapter.
     */
    private void send(String text) {
        ((TextView) activity.findViewById(R.id.edittext_chatbox)).setText(text);
        activity.findViewById(R.id.button_chatbox_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both seeded messages are dated today, so a single date row comes first. That gives 3 items:
     * date row, Bob's message, own message.
     */
    @Test
    public void opensTheChatWithItsMessages() {
        assertEquals("Bob", activity.getSupportActionBar().getTitle());
        assertEquals(3, adapter.getItemCount());
        assertEquals(2, adapter.getTypeMessageInPosition(0)); // date row
        assertEquals(1, adapter.getTypeMessageInPosition(1)); // Bob's
        assertEquals(0, adapter.getTypeMessageInPosition(2)); // own
        assertEquals("Привет", shownText(1));
        assertEquals("Как дела?", shownText(2));
    }

    @Test
    public void sendingTextStoresItShowsItAndStartsTheSendService() {
        send("Тук-тук");

        ArrayList<AllMessReceive> stored = base.LoadChatMessage(chat);
        AllMessReceive own = stored.get(stored.size() - 1);
        assertEquals("Тук-тук", own.getMessageText());
        assertEquals(ProvideBase.openid, own.getUidUser());
        assertEquals(1, own.getSendLater()); // pending in the base
        // One item more than at the start; no new date row is added because the new message is
        // dated the same day.
        assertEquals(4, adapter.getItemCount());
        assertEquals("Тук-тук", shownText(3));
        // The adapter marks the row with 3 while the base holds 1; theServiceAnswersMarkTheRows
        // shows the service's answers turning it to 0 or 1.
        assertEquals(3, adapter.getSendLaterMessageInPosition(3)); // being sent
        // The box is emptied after a send, so a second click does not resend the same text.
        assertEquals("", ((TextView) activity.findViewById(R.id.edittext_chatbox)).getText().toString());

        // nextSend skips the bindService record and returns the ServiceSendMessageThread start
        // with the message extras.
        Intent started = nextSend(app);
        assertEquals(ServiceSendMessageThread.class.getName(), started.getComponent().getClassName());
        assertEquals(own.getIdMessage(), started.getStringExtra("id_message"));
        assertEquals(chat, started.getStringExtra("id_chat"));
        assertEquals(BOB, started.getStringExtra("uid_chater"));
        assertEquals("Bob", started.getStringExtra("name_chater"));
        assertTrue(started.getBooleanExtra("type_sender_chat", false));
    }

    /**
     * The menu item starts ChatSettingsActivity with the chat id as IdChatSett; two checkboxes are
     * toggled there and read back after the settings screen is destroyed.
     */
    @Test
    public void chatSettingsAreSavedAndApplied() {
        shadowOf(activity).clickMenuItem(R.id.chat_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(chat, intent.getStringExtra("IdChatSett"));
        ActivityController<ChatSettingsActivity> settings =
                Robolectric.buildActivity(ChatSettingsActivity.class, intent).setup();
        settings.get().findViewById(R.id.cBoxOneRead).performClick();
        settings.get().findViewById(R.id.cBoxSilent).performClick();
        settings.pause().stop().destroy(); // saved when the screen closes

        assertTrue(base.LoadChatSilent(chat)); // the receiver notifies no more
        send("Один раз");
        ArrayList<AllMessReceive> stored = base.LoadChatMessage(chat);
        // The message sent after the change carries settMess 1 in the base.
        assertEquals(1, stored.get(stored.size() - 1).getSettMess()); // sent as read once
    }

    /**
     * Whitespace-only text changes nothing: the adapter and base keep their 3 items and no send
     * service is started.
     */
    @Test
    public void anEmptyMessageIsNotSent() {
        send("   ");
        assertEquals(3, adapter.getItemCount());
        assertEquals(3, base.LoadChatMessage(chat).size());
        assertNull(nextSend(app));
    }

    /**
     * Two sends land at positions 3 and 4. One answer marks the first as delivered (mark 0), and
     * the failure answer puts the second back to pending (mark 1).
     */
    @Test
    public void theServiceAnswersMarkTheRows() {
        send("один");
        send("два");
        String delivered = adapter.getIdMessageInPosition(3);
        String failed = adapter.getIdMessageInPosition(4);
        base.UpdateChatMessage(delivered); // as ServiceSendMessageThread does before answering

        controller.newIntent(new Intent(app, ChatActivity.class).putExtra("IdMessage", delivered));
        controller.newIntent(new Intent(app, ChatActivity.class).putExtra("IdMessage_False", failed));
        assertEquals(0, adapter.getSendLaterMessageInPosition(3));
        assertEquals(1, adapter.getSendLaterMessageInPosition(4));
    }

    /**
     * Writes a small UTF-8 file in the cache and hands its path to the screen through newIntent
     * with PathFile, which shows the attachment panel.
     */
    private File attachDocument() throws Exception {
        File document = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write("список".getBytes("UTF-8"));
        }
        controller.newIntent(new Intent(app, ChatActivity.class).putExtra("PathFile", document.getAbsolutePath()));
        return document;
    }

    @Test
    public void aFileFromFilesChooseIsAttachedAndSentWithTheMessage() throws Exception {
        File document = attachDocument();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_replay).getVisibility());

        // Unlike the blank text in anEmptyMessageIsNotSent, an empty text is sent here because a
        // file is attached.
        send("");
        String id = adapter.getIdMessageInPosition(3);
        AllMessReceive own = base.LoadChatMessageOne(id);
        // The stored message keeps the file's absolute path and, separately, its bare name.
        assertEquals(Arrays.asList(document.getAbsolutePath()), own.FileList);
        assertEquals(Arrays.asList("notes.txt"), own.FileListName);
        assertEquals(View.GONE, activity.findViewById(R.id.lay_replay).getVisibility());
        assertEquals(id, nextSend(app).getStringExtra("id_message"));

        // a tap on the file opens it with a viewer for its type
        KnockHost.mountStorage(); // FileProvider forgets the roots an earlier test kept
        SettingsTest.viewer(app, "text/plain");
        shadowOf(Looper.getMainLooper()).idle();
        // Row 3 holds a nested RecyclerView of its files; child 0 is the attached document.
        RecyclerView files = list().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.receiveFileList);
        files.getChildAt(0).findViewById(R.id.textMessage).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a content uri, not a file path, together with the type text/plain.
        assertEquals("content", view.getData().getScheme());
        assertEquals("text/plain", view.getType());
    }

    /**
     * Binds one holder first to an existing file and then to a missing one, as recycling does. A
     * tap must then open nothing, so the holder does not keep acting on the first file.
     */
    @Test
    public void aRecycledFileRowOfAMissingFileOpensNothing() throws Exception {
        KnockHost.mountStorage();
        File document = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write("список".getBytes("UTF-8"));
        }
        ImageListApapter files = new ImageListApapter(Arrays.asList(document.getAbsolutePath(), new File(app.getCacheDir(), "gone.txt").getAbsolutePath()),
                Arrays.asList("notes.txt", "gone.txt"), 400, 400, activity, "2026-01-01", "10:00", "");
        ImageListApapter.ViewHolder row = files.createViewHolder(list(), files.getItemViewType(0));
        files.bindViewHolder(row, 0);
        files.bindViewHolder(row, 1);
        row.itemView.findViewById(R.id.textMessage).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Writes a 40×30 PNG and opens it. The title shows the bare file name and the subtitle starts
     * with today's full date in the default locale.
     */
    @Test
    public void theImageViewerShowsAPictureWithoutItsDateAndSharesNoMissingFile() throws Exception {
        File picture = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class,
                new Intent(app, ImageViewActivity.class).putExtra("PathFileImage", picture.getAbsolutePath())).setup().get();
        assertEquals("photo.png", ((TextView) viewer.findViewById(R.id.nameImagaView)).getText().toString());
        assertTrue(viewer.getSupportActionBar().getSubtitle().toString().startsWith(
                DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault()).format(new Date())));

        ImageViewActivity.fileNameImage = ""; // as in a fresh start
        viewer = Robolectric.buildActivity(ImageViewActivity.class, new Intent(app, ImageViewActivity.class)
                .putExtra("PathFileImage", new File(app.getCacheDir(), "gone.png").getAbsolutePath())).setup().get();
        // Sharing a path that does not exist starts no activity.
        shadowOf(viewer).clickMenuItem(R.id.image_share_button);
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    /**
     * Re-binding one holder checks that views set for one message are reset for the next. Row 3
     * has a file and two checks; rebound to row 2, which has no file and one check, both views
     * must be invisible.
     */
    @Test
    public void aRowBoundToAnotherMessageShowsOnlyThatMessagesFilesAndMarks() throws Exception {
        attachDocument();
        send("с файлом");
        // Called only to idle and lay out row 3 so its holder exists.
        shownText(3);
        RecyclerView.ViewHolder row = list().findViewHolderForAdapterPosition(3);
        adapter.setSendLaterMessageInPosition(3, 2); // two checks
        adapter.bindViewHolder(row, 3);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.receiveFileList).getVisibility());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.sendless2).getVisibility());

        adapter.setSendLaterMessageInPosition(2, 1); // one check, no files
        adapter.bindViewHolder(row, 2); // as the row is recycled for it
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.receiveFileList).getVisibility());
        assertEquals(View.INVISIBLE, row.itemView.findViewById(R.id.sendless2).getVisibility());
    }

    /**
     * Uses a four-byte voice file whose header gives one second, so the length shows 00:00:01.
     * Deleting the file before play must end the player, shown by the length falling to 00:00:00.
     */
    @Test
    public void playingAVoiceMessageWhoseFileIsGoneEndsThePlayer() throws Exception {
        File voice = new File(app.getCacheDir(), "file_1.voice");
        try (FileOutputStream out = new FileOutputStream(voice)) {
            out.write(new byte[] {1, 0, 0, 0}); // one second long, no packets
        }
        controller.newIntent(new Intent(app, ChatActivity.class).putExtra("PathFile", voice.getAbsolutePath()));
        send("");
        View row = list().findViewHolderForAdapterPosition(3).itemView;
        TextView length = row.findViewById(R.id.text_time_len);
        assertEquals("00:00:01", length.getText().toString());
        assertTrue(voice.delete()); // e.g. the cache cleared while the chat is shown
        row.findViewById(R.id.floatActionPlay).performClick(); // the player opens the file
        // Polls at most 50 times 100 ms, about five seconds, idling the main looper each round so
        // posted updates to the length text run.
        for (int i = 0; i < 50 && !length.getText().toString().equals("00:00:00"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("00:00:00", length.getText().toString()); // the player ended: nothing to play
    }
}
