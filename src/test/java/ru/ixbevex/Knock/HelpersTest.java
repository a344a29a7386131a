/*
 * Robolectric tests that pin down helper rules the messaging jobs rely on: persisted AES key, salt
 * and token in PrefWork, the byte layout and day counting of the TPacket classes, tag counting and
 * splitting, FileManager navigation and image filtering, the message list diff, and rebuilding a
 * message from parts. Each test builds its own objects and asserts on what they return. Two tests
 * change process-wide statics (the default time zone and ProvideBase.PathStorageCache) and put
 * them back in a finally block so later tests see the usual values.
 */
package ru.ixbevex.Knock;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbevex.Knock.MyFunction.PrefWork;
import ru.ixbevex.Knock.MyFunction.StringFindTag;

/** Rules of the helper classes that can break a job: keys, packets, tags, folder navigation, list diffs, message parts. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void aesKeyAndSaltAreMadeOnceAndKept() {
        // The second PrefWork below must read the same key and salt back, so the first calls have
        // to store what they generate rather than only return it.
        PrefWork first = new PrefWork();
        String key = first.getAESKey();
        String salt = first.getAESSalt();
        // The value is passed as the assertion message, so a failing run prints the key that did
        // not match 32 letters or digits.
        assertTrue(key, key.matches("[A-Za-z0-9]{32}"));
        assertTrue(salt, salt.matches("[A-Za-z0-9]{16}"));

        PrefWork second = new PrefWork();
        assertEquals(key, second.getAESKey());
        assertEquals(salt, second.getAESSalt());
        // AES256Cipher needs a 32-byte key and a 16-byte IV from the working values.
        assertEquals(32, second.getRealKey(key).getBytes().length);
        assertEquals(16, second.getRealSalt(salt).getBytes().length);
    }

    @Test
    public void tokenIsEmptyUntilSetThenKept() {
        // A fresh PrefWork on each line shows the token lives in shared storage, not in the
        // object; before any set it reads as the empty string.
        assertEquals("", new PrefWork().getToken());
        new PrefWork().setToken("0123456789abcdef0123456789abcdef");
        assertEquals("0123456789abcdef0123456789abcdef", new PrefWork().getToken());
    }

    @Test
    public void packetsWriteTheSameCountersEveryTime() {
        String hash = "0123456789abcdef0123456789abcdef";
        TPacketF f = new TPacketF();
        f.SetFUidm(hash);
        f.SetFMD5(hash);
        f.setNumpack(3);
        f.setSumpack(5);
        TPacketFLite lite = new TPacketFLite();
        lite.SetFUidm(hash);
        lite.SetFMD5(hash);
        lite.setNumpack(3);
        TPacketV v = new TPacketV();
        v.setNumpack(3);
        TPacketUnName unName = new TPacketUnName();
        unName.setNumpack(3);
        TPacketA a = new TPacketA();
        a.setNumpack(3);

        // The first eight bytes are numpack then sumpack as 32-bit little-endian ints: 3 becomes
        // 3,0,0,0 and 5 becomes 5,0,0,0.
        byte[] wire = f.GetByteBuffer();
        assertArrayEquals(new byte[] {3, 0, 0, 0, 5, 0, 0, 0}, Arrays.copyOf(wire, 8)); // little-endian
        // Serialising twice must give equal arrays, so GetByteBuffer must not change counters or
        // any other packet state.
        assertArrayEquals(wire, f.GetByteBuffer());
        assertEquals(3, f.getNumpack());
        assertEquals(5, f.getSumpack());
        assertArrayEquals(lite.GetByteBuffer(), lite.GetByteBuffer());
        assertArrayEquals(v.GetByteBuffer(), v.GetByteBuffer());
        assertArrayEquals(unName.GetByteBuffer(), unName.GetByteBuffer());
        assertArrayEquals(a.GetByteBuffer(), a.GetByteBuffer());
    }

    @Test
    public void packetDatesCountLocalDaysSince1899AndReadBackAsTheSendDate() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin")); // +1 in 1899, +2 in summer
        try {
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy HH:mm");
            // Elapsed time here is 30 minutes short of 45474 days: Berlin was UTC+1 at the start
            // and UTC+2 at the end. A count of whole 24-hour periods would give 45473, but local
            // calendar days give 45474.
            Date start = format.parse("30121899 00:00");
            Date justAfterMidnight = format.parse("01072024 00:30");
            // All seven packet classes carry their own daysBetween, and each must give the same
            // count.
            for (int days : new int[] {new TPacketA().daysBetween(start, justAfterMidnight), new TPacketF().daysBetween(start, justAfterMidnight),
                    new TPacketFLite().daysBetween(start, justAfterMidnight), new TPacketSys().daysBetween(start, justAfterMidnight),
                    new TPacketSysNotify().daysBetween(start, justAfterMidnight), new TPacketUnName().daysBetween(start, justAfterMidnight),
                    new TPacketV().daysBetween(start, justAfterMidnight)}) {
                assertEquals(45474, days);
            }

            TPacketF f = new TPacketF();
            // A null date makes each packet stamp the current time, which getDatePacket must
            // return within two seconds.
            f.SetDateSend(null);
            TPacketFLite lite = new TPacketFLite();
            lite.SetDateSend(null);
            TPacketSys sys = new TPacketSys();
            sys.SetDateSend(null);
            TPacketSysNotify notify = new TPacketSysNotify();
            notify.SetDateSend(null);
            TPacketUnName unName = new TPacketUnName();
            unName.SetDateSend(null);
            long now = System.currentTimeMillis();
            for (Date sent : new Date[] {f.getDatePacket(), lite.getDatePacket(), sys.getDatePacket(), notify.getDatePacket(), unName.getDatePacket()}) {
                assertEquals(now, sent.getTime(), 2000.0); // whole seconds
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void rowsAreCountedAndSplitToTheTextsEnd() {
        StringFindTag tags = new StringFindTag();
        // Two closing tags in the text give a count of 2.
        assertEquals(2, tags.CounterWord("</row>", "<row>a</row><row>b</row>"));
        // "abb" occurs once in "xabbb"; the trailing "b" after the match does not make a second
        // hit.
        assertEquals(1, tags.CounterWord("abb", "xabbb"));
        // Each piece ends with the separator, so a separator at the very start becomes a piece of
        // its own.
        assertEquals(Arrays.asList("</row>", "<row>b</row>"), tags.FindAllStroke("</row><row>b</row>", "</row>"));
        // The last piece runs to the end of the text and is still included.
        assertEquals(Arrays.asList("a<br>", "b<br>"), tags.FindAllStroke("a<br>b<br>", "<br>"));
    }

    @Test
    public void navigateUpStopsAtStorageRoot() {
        File top = Environment.getExternalStorageDirectory();
        File deep = new File(top, "a/b");
        // The nested folders must exist for the FileManager to start inside them.
        assertTrue(deep.mkdirs());
        FileManager manager = new FileManager(RuntimeEnvironment.getApplication(), deep);

        assertTrue(manager.navigateUp());
        assertEquals(new File(top, "a").getAbsolutePath(), manager.currentDir.getAbsolutePath());
        assertTrue(manager.navigateUp());
        assertEquals(top.getAbsolutePath(), manager.currentDir.getAbsolutePath());
        // At the storage root navigateUp returns false and leaves currentDir where it was.
        assertFalse(manager.navigateUp());
        assertEquals(top.getAbsolutePath(), manager.currentDir.getAbsolutePath());
    }

    @Test
    public void imageListKeepsFoldersAndImagesOnly() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "pics");
        assertTrue(new File(dir, "folder").mkdirs());
        // "b.PNG" checks that upper-case extensions match. "jpg" has no dot, and it, ".txt" and
        // ".voice" must be left out.
        for (String name : new String[] {"a.jpg", "b.PNG", "c.txt", "d.voice", "jpg"}) {
            assertTrue(new File(dir, name).createNewFile());
        }
        FileManager manager = new FileManager(RuntimeEnvironment.getApplication(), dir);

        Set<String> names = new HashSet<>();
        for (File f : manager.getFilesImage()) {
            names.add(f.getName());
        }
        assertEquals(Set.of("folder", "a.jpg", "b.PNG"), names);
        // The unfiltered list has all six entries: the folder and the five files.
        assertEquals(6, manager.getFiles().size());
    }

    @Test
    public void diffSeesAddedAndChangedMessages() {
        ArrayList<AllMessReceive> oldList = new ArrayList<>();
        oldList.add(message("1", "hello", 0));
        oldList.add(message("2", "world", 1));
        ArrayList<AllMessReceive> newList = new ArrayList<>();
        newList.add(message("1", "hello", 0));
        newList.add(message("2", "world", 0)); // delivered: the check mark changes
        newList.add(message("3", "new", 1));

        List<String> events = new ArrayList<>();
        // Move detection is off, so only inserts, removes and changes are reported.
        DiffUtil.calculateDiff(new MyDiffCallback(oldList, newList), false)
                .dispatchUpdatesTo(new ListUpdateCallback() {
                    @Override public void onInserted(int position, int count) { events.add("inserted " + position + "+" + count); }
                    @Override public void onRemoved(int position, int count) { events.add("removed " + position + "+" + count); }
                    @Override public void onMoved(int from, int to) { events.add("moved " + from + ">" + to); }
                    @Override public void onChanged(int position, int count, Object payload) { events.add("changed " + position + "+" + count); }
                });
        // Message 2 changed its sendLater value (1 to 0) at position 1, and message 3 was added at
        // position 2. A set is compared because the order of the events is not part of the rule.
        assertEquals(Set.of("inserted 2+1", "changed 1+1"), new HashSet<>(events));
    }

    @Test
    public void textPartsArrivingOutOfOrderAreJoinedInOrder() {
        // Lengths are UTF-8 byte counts, not characters: "Тук" is 3 letters but 6 bytes, "-тук" is
        // 7 and ", кто там?" is 16.
        byte[][] part = {"Тук".getBytes(UTF_8), "-тук".getBytes(UTF_8), ", кто там?".getBytes(UTF_8)};
        // The constructor takes the first part; the later calls add parts by their number.
        NewReceivePart message = new NewReceivePart("uid", (byte) 1, 3, part[0], (byte) part[0].length);
        message.AddOns(3, part[2], (byte) part[2].length); // the second is late
        message.AddOns(2, part[1], (byte) part[1].length);
        message.messageFullLoad();
        // messageFullLoad must order the parts by number: 1, 2, 3.
        assertEquals("Тук-тук, кто там?", message.FullText);
    }

    @Test
    public void aFilePartThatCannotBeStoredIsAskedForAgain() throws Exception {
        // The path is static, so it is saved here and restored in finally to keep other tests
        // unaffected.
        String cache = ProvideBase.PathStorageCache;
        // An ordinary file named "cache" stands where a folder is expected, so creating a file
        // under it fails.
        File notAFolder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cache");
        assertTrue(notAFolder.createNewFile());
        ProvideBase.PathStorageCache = notAFolder.getPath(); // the temp file can't be opened
        try {
            NewReceivePart message = new NewReceivePart("uid", (byte) 1, 2, new byte[0], (byte) 0);
            message.AddFileName("note.txt", 1, "uid");
            message.AddFilePart(1, new byte[] {1, 2, 3});
            assertFalse(message.FileTrue[0]); // the batch check (type 6) asks for it (8)
        } finally {
            ProvideBase.PathStorageCache = cache;
        }
    }

    /**
     * Only id, text and sendLater vary between messages, so the diff can see a change only in
     * those fields.
     */
    private static AllMessReceive message(String id, String text, int sendLater) {
        return new AllMessReceive(0, id, "uid", "name", text, "2024-01-01", "10:00:00",
                "2024-01-01", "10:00:00", 0, 0, 0, sendLater, new ArrayList<>(), new ArrayList<>());
    }
}
