/*
 * Checks ProvideBase through its public calls and through the static fields it shares with the
 * rest of the app: contactsList, callOutsList, the update flags, openid, mysig and ipserver. Each
 * test builds one ProvideBase in setUp after clearing openid, and closes it in tearDown. Tests
 * that need their own uid call LoadMyUid first, because message inserts and the send-later lookup
 * pass ProvideBase.openid.
 */
package ru.ixbevex.Knock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.ixbevex.Knock.MyClass.GetMyInfoMessageChat;
import ru.ixbevex.Knock.TypesAndValues.ChatSettingValues;
import ru.ixbevex.MyKnock;

/** ProvideBase on Robolectric's SQLite: every test starts with a fresh base. */
@RunWith(RobolectricTestRunner.class)
public class ProvideBaseTest {
    /**
     * Both uids are 32 characters, the length an own uid has.
     */
    private static final String BOB = "bbbbbbbbbbbbbbbbbbbbbbbbbbbbbbbb";
    private static final String EVE = "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee";
    private ProvideBase base;

    @Before
    public void setUp() {
        // openid is static and survives between tests, so it is blanked before the base is built.
        ProvideBase.openid = "";
        base = new ProvideBase(MyKnock.getAppContext());
    }

    @After
    public void tearDown() {
        base.CloseBase();
    }

    // ---- contacts ----

    @Test
    public void savedContactShowsInTheSameList() {
        // The list is held before saving so the assertSame below shows LoadContacts refills this
        // same list object instead of replacing it.
        ArrayList<Contacts> list = ProvideBase.contactsList;
        ProvideBase.update_contacts_true = false;
        // The returned id is a string; group "3" comes back as IdGroup 3.
        String id = base.SaveContact("Bob", BOB, "3", "", "");
        assertNotEquals("", id);
        assertTrue(ProvideBase.update_contacts_true);
        // A second save with an existing uid returns the empty string.
        assertSame("", base.SaveContact("Bob again", BOB, "1", "", "")); // UID is unique
        base.LoadContacts();
        assertSame(list, ProvideBase.contactsList);
        assertEquals(1, list.size());
        assertEquals("Bob", list.get(0).getNameContacts());
        assertEquals(3, list.get(0).IdGroup);
        assertEquals(id, base.GetIdByUidContact(BOB));
    }

    @Test
    public void contactUpdateFindsTheRowByItsOldUid() {
        base.SaveContact("Bob", BOB, "1", "", "");
        // Arguments: new name, new uid, the old uid used to find the row, group, key, avatar file
        // name.
        assertTrue(base.UpdateContact("Eve", EVE, BOB, "2", "key", "5image.avatar", ""));
        assertEquals("Eve", base.GetNameUid(EVE));
        assertEquals(BOB, base.GetNameUid(BOB)); // unknown uid: the uid itself
        assertEquals("key", base.LoadKeyDefense(EVE));
        assertEquals("5image.avatar", base.LoadContact(EVE));
    }

    @Test
    public void deletedContactLeavesTheList() {
        String id = base.SaveContact("Bob", BOB, "1", "", "");
        base.LoadContacts();
        assertTrue(base.DeleteContact(id));
        base.LoadContacts();
        assertTrue(ProvideBase.contactsList.isEmpty());
        assertEquals("", base.GetIdByUidContact(BOB));
    }

    // ---- messages ----

    @Test
    public void receivedMessagesCreateAChatAndJoinIt() {
        assertSame("", base.ExistsChat(BOB));
        base.LoadMyUid();
        // Own uid as the second argument and BOB as the third makes this a received message; the
        // last byte is the send-later flag, which the send-later test sets to 1.
        String first = base.InsertNewMessage("hi", ProvideBase.openid, BOB, new Date(), (byte) 1, (byte) 0, (byte) 0);
        String chat = base.ExistsChat(BOB);
        assertNotEquals("", chat);
        assertEquals(chat, base.FindIdChat(first));
        // Adds a second message, here with empty text, into the chat the first one created.
        String second = base.ExistsNewMessage("", BOB, chat, new Date(), (byte) 1, (byte) 0, (byte) 0);
        assertEquals(chat, base.FindIdChat(second));
        // The attached voice file turns this message into a type 4 row carrying the path and the
        // file name.
        base.InsertFileInMess(second, BOB, "v1.voice", "/x/v1.voice", new Date());

        // Both received messages count as new until LoadChatMessage below reads the chat.
        assertEquals("2", base.LoadListRooms().get(0).getCntNewMess());
        ArrayList<AllMessReceive> rows = base.LoadChatMessage(chat);
        // A date row comes first, then the two messages.
        assertEquals(3, rows.size());
        assertEquals(2, rows.get(0).getTypeMess()); // date row
        assertEquals(1, rows.get(1).getTypeMess()); // received text
        assertEquals(4, rows.get(2).getTypeMess()); // received voice
        assertEquals(1, rows.get(2).getRepeatUser());
        assertEquals(Arrays.asList("/x/v1.voice"), rows.get(2).FileList);
        assertEquals(Arrays.asList("v1.voice"), rows.get(2).FileListName);
        assertNull(rows.get(1).FileList);
        for (AllMessReceive row : rows) assertNotNull(row.getIdMessage());
        assertEquals("0", base.LoadListRooms().get(0).getCntNewMess()); // read once loaded
    }

    @Test
    public void unsentMessagesAreFoundAndMarkedSent() {
        base.LoadMyUid();
        // Own uid as the third argument makes this an own message; the final 1 marks it to be sent
        // later.
        String id = base.InsertNewMessage("later", BOB, ProvideBase.openid, new Date(), (byte) 1, (byte) 0, (byte) 1);
        base.InsertFileInMess(id, ProvideBase.openid, "a.txt", "/x/a.txt", new Date());
        // LoadUidChatSendLater lists the uid of each chat that holds a message still marked for
        // later.
        assertEquals(Arrays.asList(BOB), base.LoadUidChatSendLater());
        ArrayList<GetMyInfoMessageChat> info = base.LoadIdMessagesInfoByUid(BOB);
        assertEquals(1, info.size());
        assertEquals(id, info.get(0).getId_message());
        assertEquals(base.ExistsChat(BOB), info.get(0).getId_chat());
        assertTrue(info.get(0).isFile_exists());
        AllMessReceive one = base.LoadChatMessageOne(id);
        assertEquals("later", one.getMessageText());
        assertEquals(0, one.getTypeMess()); // own
        ChatRoom room = base.LoadListRooms().get(0);
        assertEquals("0", room.getCntNewMess()); // own messages are not new
        assertEquals("1", room.getSendLater());

        // UpdateChatMessage clears the send-later mark, so the chat leaves the pending list.
        assertTrue(base.UpdateChatMessage(id));
        assertTrue(base.LoadUidChatSendLater().isEmpty());
        assertEquals(0, base.LoadChatMessageOne(id).getSendLater());
    }

    @Test
    public void chatSettingsAreSavedAndReadBack() {
        base.InsertNewMessage("hi", "", BOB, new Date(), (byte) 1, (byte) 0, (byte) 0);
        String chat = base.ExistsChat(BOB);
        ChatSettingValues values = base.LoadChatSettings(chat);
        // IdChat is the chat id string parsed as an int.
        assertEquals(Integer.parseInt(chat), values.IdChat);
        assertFalse(values.SilentChat);
        values.SilentChat = true;
        values.OneReadChat = true;
        assertTrue(base.SaveChatSettings(values));
        assertTrue(base.LoadChatSettings(chat).OneReadChat);
        assertTrue(base.LoadChatSilent(chat));
    }

    // ---- calls ----

    @Test
    public void callsEnterTheHistoryWithTheirKindAndAreCleared() {
        ProvideBase.update_history_calls_true = false;
        // Date(0) makes this call older than the next one; 65 seconds shows as 00:01:05, one
        // minute and five seconds.
        base.AddCallOut(BOB, new Date(0), "callCancelInOut", 0);
        base.AddCallOut(EVE, new Date(), "callEndOut", 65);
        assertTrue(ProvideBase.update_history_calls_true);
        ArrayList<CallOuts> calls = base.LoadCalls();
        assertSame(ProvideBase.callOutsList, calls);
        assertEquals(2, calls.size());
        // callEndOut is read back as type 1 and callCancelInOut as type 2.
        assertEquals(Integer.valueOf(1), calls.get(0).getTypeIntCall()); // newest first
        assertEquals("00:01:05", calls.get(0).getLenCall());
        assertEquals(Integer.valueOf(2), calls.get(1).getTypeIntCall()); // missed
        base.ClearCallsOut();
        assertTrue(base.LoadCalls().isEmpty());
    }

    // ---- own uid and server ----

    @Test
    public void ownUidIsCreatedOnceAndKeptUntilRecreated() {
        base.LoadMyUid();
        String uid = ProvideBase.openid;
        assertEquals(32, uid.length());
        assertNotEquals("", ProvideBase.mysig);
        base.LoadMyUid();
        // Closing and reloading, and a second ProvideBase on the same database, give the same uid
        // rather than creating another.
        base.CloseBase();
        base.LoadMyUid(); // works again after CloseBase
        ProvideBase other = new ProvideBase(MyKnock.getAppContext());
        other.LoadMyUid();
        other.CloseBase();
        assertEquals(uid, ProvideBase.openid);

        // ReCreateMyUid stores a new 32-character uid and returns it; the next LoadMyUid reads it
        // into openid.
        String renewed = base.ReCreateMyUid();
        assertEquals(32, renewed.length());
        assertNotEquals(uid, renewed);
        base.LoadMyUid();
        assertEquals(renewed, ProvideBase.openid);
    }

    @Test
    public void serverIpIsWrittenAndReadIntoIpserver() {
        byte[] shared = ProvideBase.ipserver;
        base.WriteIpServers("10.1.2.250");
        // Zeroing the array shows ReadIpServers writes the parsed address back into this same
        // static array.
        Arrays.fill(shared, (byte) 0);
        assertEquals("10.1.2.250", new ProvideBase(null).ReadIpServers()); // no context needed
        // 250 does not fit a signed byte, so it is stored as (byte) 250, which is -6.
        assertArrayEquals(new byte[]{10, 1, 2, (byte) 250}, shared);
        // Delivery notifications read as on in a new base.
        assertTrue(base.notifyDeliLoad());
    }
}
