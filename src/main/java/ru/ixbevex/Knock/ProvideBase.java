/*
 * Stores contacts, groups, call history, chat rooms, messages and attached-file records in SQLite,
 * and turns the rows into the list objects the screens show. The reads refill the static lists
 * groupContactsList, contactsList and callOutsList in place, so anyone holding those references
 * sees the new rows. Writes set update_contacts_true or update_history_calls_true so the tabs know
 * to reload. Public base methods are synchronized on their instance, and the own-UID methods also
 * lock the class because several instances share one file. An outgoing message keeps SendLater 1
 * until UpdateChatMessage sets it to 0, and LoadUidChatSendLater and LoadIdMessagesInfoByUid list
 * those messages by partner.
 */
package ru.ixbevex.Knock;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Log;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

import ru.ixbevex.Knock.MyClass.GetMyInfoMessageChat;
import ru.ixbevex.Knock.MyFunction.ConverIpToString;
import ru.ixbevex.Knock.MyFunction.IdentTypeFile;
import ru.ixbevex.Knock.MyFunction.MD5Full;
import ru.ixbevex.Knock.TypesAndValues.ChatSettingValues;
import ru.ixbevex.MyKnock;

/**
 * Facade over the local base (DataBaseWork, file mybase.s3db) and the few settings kept next to it.
 * The constructor touches nothing: many callers build it in field initialisers, before their
 * context is attached. The base is opened on first use with the application context, and again
 * after CloseBase(). Shared state (own uid, server ip, lists, paths, flags) is static.
 */
public class ProvideBase {

    private static final String LOG_TAG = "MyLogs [ProvideBase]";
    /**
     * Same preferences file name that PrefWork uses, so keys from both classes share one file.
     */
    private static final String PREF_FILE = "knock";
    /**
     * Server address kept as dotted text; it is read and written only through parseIp.
     */
    private static final String PREF_IP = "ipserver";
    /**
     * Delivery-notification switch; a missing key reads as true.
     */
    private static final String PREF_NOTIFY_DELI = "notifyDeli";

    // Состояния отправки сообщения (MessRoom.SendLater)
    private static final int SEND_DONE = 0;     // отправлено
    /**
     * Only this sendLater value raises messageChatUpdate in insertMessage, and it is the value the
     * pending-message queries look for.
     */
    private static final int SEND_LATER = 1;    // ждет отправки

    /**
     * ReadIpServers and WriteIpServers overwrite these four bytes with arraycopy and never replace
     * the array, so a reference taken earlier sees new addresses.
     */
    public static byte[] ipserver = new byte[4];    // ip сервера
    /**
     * Empty until LoadMyUid or ReCreateMyUid runs; ensureMyUid treats the empty value as "not
     * loaded yet".
     */
    public static String openid = "";               // мой UID (MyMess.MyShortUID)
    public static String mysig = "";                // моя подпись (MyMess.MySigUID)

    /**
     * Set once by initStorage; while it is still empty, initStorage tries again on each call.
     */
    public static String PathStorageMain = "";
    public static String PathStorageImage = "";
    public static String PathStorageVideo = "";
    public static String PathStorageAudio = "";
    public static String PathStorageDocument = "";
    /**
     * Needs an application context, so it can stay empty at class load and is filled by a later
     * initStorage call.
     */
    public static String PathStorageCache = "";

    /**
     * Cleared and refilled in place by LoadGroups, LoadContacts and LoadCalls rather than
     * replaced.
     */
    public static ArrayList<GroupContacts> groupContactsList = new ArrayList<>();
    public static ArrayList<Contacts> contactsList = new ArrayList<>();
    public static ArrayList<CallOuts> callOutsList = new ArrayList<>();

    // "данные изменились - перечитать списки", сбрасывают вкладки
    public static volatile boolean update_contacts_true = true;
    public static volatile boolean update_history_calls_true = true;

    // список неотправленных изменился / можно отправлять следующее
    private static volatile boolean messageChatUpdate = true;

    /**
     * May be an Activity; it is only used through getApplicationContext, and only when MyKnock has
     * no context.
     */
    private final Context mContext;
    /**
     * Created lazily by getBase. CloseBase leaves it set, and getWritableDatabase reopens the
     * connection on the next request.
     */
    private DataBaseWork dataBaseWork;

    // все ProvideBase, открывавшие базу: восстановление закрывает их соединения
    private static final Set<ProvideBase> openBases = Collections.newSetFromMap(new WeakHashMap<ProvideBase, Boolean>());

    static {
        // Runs at class load so the static paths exist before any instance does. The cache path
        // can still be empty here when no application context exists yet.
        initStorage();
    }

    public ProvideBase(Context context) {
        // Only kept: the context may not be attached yet.
        mContext = context;
        // Repeated for each instance because the cache folder needs a context that may not have
        // existed when the class loaded.
        initStorage();
    }

    /**************************************/
    // Пути хранения файлов
    /**************************************/
    private static synchronized void initStorage() {
        // If getting the public directory throws, PathStorageMain stays empty and a later call
        // retries the whole block.
        if (PathStorageMain.equals("")) {
            try {
                File main = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Knock");
                PathStorageMain = main.getAbsolutePath();
                PathStorageImage = PathStorageMain + "/KnockImage";
                PathStorageVideo = PathStorageMain + "/KnockVideo";
                PathStorageAudio = PathStorageMain + "/KnockAudio";
                PathStorageDocument = PathStorageMain + "/KnockDocument";
                makeDirs(PathStorageMain, PathStorageImage, PathStorageVideo, PathStorageAudio, PathStorageDocument);
            } catch (Exception e) {
                Log.e(LOG_TAG, "[initStorage] PathStorageMain ошибка [" + e.getMessage() + "]");
            }
        }
        if (PathStorageCache.equals("")) {
            Context context = MyKnock.getAppContext();
            if (context != null) {
                PathStorageCache = context.getCacheDir().getAbsolutePath();
                // The cache folder also gets a trumb subfolder.
                makeDirs(PathStorageCache, PathStorageCache + "/trumb");
            }
        }
    }

    private static void makeDirs(String... paths) {
        for (String path : paths) {
            File dir = new File(path);
            // exists() is checked first because mkdirs returns false for a folder that is already
            // there, which would otherwise be logged as a failure.
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(LOG_TAG, "[makeDirs] не создали [" + path + "]");
            }
        }
    }

    /**************************************/
    // База
    /**************************************/
    private Context appContext() {
        // Prefers the process-wide context and falls back to the kept one for early callers. If
        // both are missing it returns null, and callers fail when they use it.
        Context context = MyKnock.getAppContext();
        if (context == null && mContext != null) {
            context = mContext.getApplicationContext();
        }
        return context;
    }

    /**
     * Every query goes through here. The first call builds the helper and registers this instance;
     * later calls reuse the helper.
     */
    private synchronized SQLiteDatabase getBase() {
        if (dataBaseWork == null) {
            initStorage(); // the upgrade reads PathStorageMain
            dataBaseWork = new DataBaseWork(appContext());
            // WAL lets readers run while another connection writes. It is also why BackUpBase
            // checkpoints first and RestoreBase deletes the -wal and -shm files.
            dataBaseWork.setWriteAheadLoggingEnabled(true);
            // Registered so closeAllBases can reach this instance; the weak set drops instances
            // that nothing else references any more.
            synchronized (openBases) {
                openBases.add(this);
            }
        }
        return dataBaseWork.getWritableDatabase();
    }

    /**
     * dataBaseWork is not cleared, so the next getBase reopens the same helper.
     */
    public synchronized void CloseBase() {
        if (dataBaseWork != null) {
            dataBaseWork.close();
        }
    }

    // Закрывает базу во всех ProvideBase; каждый откроет ее заново при следующем запросе
    private static void closeAllBases() {
        // The set is copied under its lock and closed outside it, so the openBases lock and a
        // ProvideBase instance lock are never held together here.
        ArrayList<ProvideBase> bases;
        synchronized (openBases) {
            bases = new ArrayList<>(openBases);
        }
        for (ProvideBase base : bases) {
            base.CloseBase();
        }
    }

    /**************************************/
    // Копия базы
    /**************************************/
    // Файл базы копируется в папку dir; null - не удалось
    public synchronized File BackUpBase(String dir) {
        try {
            // записи журнала WAL переносятся в файл базы
            queryString("PRAGMA wal_checkpoint(FULL)");
            // getBase() has already run in queryString, so the base is open and its file path is
            // known.
            File base = new File(getBase().getPath());
            File copy = new File(dir, base.getName());
            // An existing copy in dir is overwritten; the copy keeps the base file's own name.
            Files.copy(base.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Log.d(LOG_TAG, "[BackUpBase] копия базы [" + copy + "]");
            return copy;
        } catch (Exception e) {
            Log.e(LOG_TAG, "[BackUpBase] ошибка [" + e.getMessage() + "]");
            // Any failure, including a missing or unwritable dir, gives null instead of throwing.
            return null;
        }
    }

    // База заменяется копией path; файл, который не база Knock, отклоняется и текущая база остается
    public synchronized boolean RestoreBase(String path) {
        // Calling getBase here also guarantees dataBaseWork is non-null for checkBaseFile below.
        File base = new File(getBase().getPath());
        // The temp file sits next to the base so that renameTo stays within one file system.
        File temp = new File(base.getPath() + ".restore");
        try {
            // проверяется копия во временном файле: SQLite может удалить файл, который не база
            Files.copy(Paths.get(path), temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
            if (!dataBaseWork.checkBaseFile(temp)) {
                Log.e(LOG_TAG, "[RestoreBase] не база [" + path + "]");
                return false;
            }
            // Closes every registered connection, this instance's included, before the file is
            // swapped.
            closeAllBases();
            // If the rename fails the old base file stays, and the closed connections reopen on it
            // at their next use.
            if (!temp.renameTo(base)) {
                Log.e(LOG_TAG, "[RestoreBase] не заменили [" + base + "]");
                return false;
            }
            // журналы старой базы к новому файлу не относятся
            new File(base.getPath() + "-wal").delete();
            new File(base.getPath() + "-shm").delete();
            // соединения, открытые во время замены, видят старый файл
            closeAllBases();
        } catch (IOException e) {
            Log.e(LOG_TAG, "[RestoreBase] ошибка [" + e.getMessage() + "]");
            return false;
        } finally {
            // Runs on every exit. After a successful rename temp no longer exists and this delete
            // does nothing; a rollback journal left beside the temp copy is removed too.
            temp.delete();
            new File(temp.getPath() + "-journal").delete();
        }
        Log.d(LOG_TAG, "[RestoreBase] база восстановлена из [" + path + "]");
        // Reloads openid and mysig from the restored file; a restored base without a valid UID
        // gets a new one.
        LoadMyUid();
        update_contacts_true = true;
        update_history_calls_true = true;
        return true;
    }

    // Очистка базы: контакты, чаты, сообщения и звонки; мой UID и группы остаются
    public synchronized void ClearBase() {
        // All six deletes commit together or not at all. Files are deleted before messages,
        // messages before rooms.
        SQLiteDatabase db = getBase();
        db.beginTransaction();
        try {
            // MyMess is not in the list, so MyName survives together with the UID.
            for (String table : new String[]{"MessRoomFiles", "MessRoom", "UserRoom", "Rooms", "MyChater", "MyCallOut"}) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(LOG_TAG, "[ClearBase] база очищена");
        update_contacts_true = true;
        update_history_calls_true = true;
    }

    private SharedPreferences getPref() {
        // Fetched on each call; Android keeps one SharedPreferences instance per file name, so
        // this does not reread the file.
        return appContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    // first column of the first row, or "" (the literal) when there is none
    private String queryString(String sql, String... args) {
        // A NULL column value also gives "", so callers cannot tell a NULL value from a missing
        // row.
        String result = "";
        Cursor cursor = getBase().rawQuery(sql, args);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Turns a NULL column value or null argument into "" so ContentValues and equals checks never
     * see null.
     */
    private static String nvl(String value) {
        return value == null ? "" : value;
    }

    private static String dateStr(Date date) {
        // A new SimpleDateFormat on each call because the class is not thread-safe; a null date
        // means now. Dates and times are stored as zero-padded text, so sorting them as strings
        // follows time order.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date == null ? new Date() : date);
    }

    private static String timeStr(Date date) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(date == null ? new Date() : date);
    }

    /**************************************/
    // Мой UID
    /**************************************/
    public synchronized void LoadMyUid() {
        // The class lock is taken as well as the instance lock, so two ProvideBase objects cannot
        // both find no UID and each create one.
        synchronized (ProvideBase.class) {
            String uid = "";
            String sig = "";
            // Only the first MyMess row by id counts.
            Cursor cursor = getBase().rawQuery("SELECT MyShortUID, MySigUID FROM MyMess ORDER BY id LIMIT 1", null);
            try {
                if (cursor.moveToFirst()) {
                    uid = nvl(cursor.getString(0));
                    sig = nvl(cursor.getString(1));
                }
            } finally {
                cursor.close();
            }
            // 32 is the length of a dashless random UUID as ReCreateMyUid builds it. A missing
            // value, or one of another length such as a 36-character UUID with dashes, triggers a
            // new identity.
            if (uid.length() != 32) {
                ReCreateMyUid(); // первый запуск
                // ReCreateMyUid sets openid and mysig itself, so nothing is left to assign here.
                return;
            }
            if (sig.equals("")) { // UID остается, нужна только подпись
                sig = newSignature();
                ContentValues values = new ContentValues();
                values.put("MySigUID", sig);
                // The row is matched by the UID just read, which is the same first row.
                getBase().update("MyMess", values, "MyShortUID = ?", new String[]{uid});
            }
            openid = uid;
            mysig = sig;
        }
    }

    /**
     * Builds a new identity: a new UID, which also goes into MyUID, and a new signature. They
     * replace the first MyMess row, or go into a new row when the table is empty.
     */
    public synchronized String ReCreateMyUid() {
        synchronized (ProvideBase.class) {
            // A random UUID without its four dashes leaves 32 hex characters, the length LoadMyUid
            // requires.
            String uid = java.util.UUID.randomUUID().toString().replace("-", "");
            String sig = newSignature();
            Date now = new Date();
            ContentValues values = new ContentValues();
            values.put("MyShortUID", uid);
            values.put("MyUID", uid);
            values.put("MySigUID", sig);
            values.put("DateChange", dateStr(now));
            values.put("TimeChange", timeStr(now));
            SQLiteDatabase db = getBase();
            // Runs inside the class lock, so the choice between insert and update cannot race with
            // another instance.
            String id = queryString("SELECT id FROM MyMess ORDER BY id LIMIT 1");
            if (id.equals("")) {
                db.insertOrThrow("MyMess", null, values);
            } else {
                db.update("MyMess", values, "id = ?", new String[]{id}); // MyName остается
            }
            openid = uid;
            mysig = sig;
            Log.d(LOG_TAG, "[ReCreateMyUid] новый UID [" + uid + "]");
            return uid;
        }
    }

    private static String newSignature() {
        // Hashes a random UUID plus nanoTime through GetMd5Str, so each call gives a different
        // value; LoadMyUid only checks that it is non-empty.
        return new MD5Full().GetMd5Str(java.util.UUID.randomUUID().toString() + System.nanoTime());
    }

    private void ensureMyUid() {
        // Methods that filter or compare by openid call this first, so their WHERE clauses and
        // comparisons use the loaded UID rather than "".
        if (openid == null || openid.equals("")) {
            LoadMyUid();
        }
    }

    // Мое имя (MyMess.MyName)
    public synchronized String LoadMyName() {
        // Gives "" when MyMess has no row or MyName is NULL.
        return queryString("SELECT MyName FROM MyMess ORDER BY id LIMIT 1");
    }

    public synchronized void SaveMyName(String name) {
        ensureMyUid();
        ContentValues values = new ContentValues();
        values.put("MyName", nvl(name));
        // When openid is empty, ensureMyUid has already created the MyMess row, so the update has
        // a row to match.
        getBase().update("MyMess", values, "MyShortUID = ?", new String[]{openid});
    }

    /**************************************/
    // IP сервера и настройки
    /**************************************/
    public synchronized String ReadIpServers() {
        // A missing or malformed stored value leaves ipserver as it was, so the result is the last
        // address set in this process, or the initial array.
        byte[] ip = parseIp(getPref().getString(PREF_IP, ""));
        if (ip != null) {
            System.arraycopy(ip, 0, ipserver, 0, 4);
        }
        return new ConverIpToString().ToString(ipserver);
    }

    // false - неверный ip, адрес не меняется
    public synchronized boolean WriteIpServers(String ip) {
        byte[] bytes = parseIp(ip);
        if (bytes == null) {
            Log.e(LOG_TAG, "[WriteIpServers] неверный ip [" + ip + "]");
            return false;
        }
        // Memory and preferences change only after all four parts have parsed. apply writes in the
        // background, but ipserver is already updated for this process.
        System.arraycopy(bytes, 0, ipserver, 0, 4);
        getPref().edit().putString(PREF_IP, new ConverIpToString().ToString(bytes)).apply();
        return true;
    }

    private static byte[] parseIp(String ip) {
        if (ip == null) return null;
        // Splits on literal dots; for example "1.2.3" gives three parts and is rejected.
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4) return null;
        byte[] bytes = new byte[4];
        try {
            for (int i = 0; i < 4; i++) {
                int part = Integer.parseInt(parts[i]);
                if (part < 0 || part > 255) return null;
                bytes[i] = (byte) part;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return bytes;
    }

    public boolean notifyDeliLoad() {
        return getPref().getBoolean(PREF_NOTIFY_DELI, true);
    }

    public void notifyDeliSave(boolean notify) {
        getPref().edit().putBoolean(PREF_NOTIFY_DELI, notify).apply();
    }

    /**
     * The flag is static and volatile: one value shared by all instances and visible to other
     * threads without the instance lock.
     */
    public void setMessageChatUpdate(boolean update) {
        messageChatUpdate = update;
    }

    public boolean isMessageChatUpdate() {
        return messageChatUpdate;
    }

    /**************************************/
    // Контакты
    /**************************************/
    public synchronized String GetNameUid(String uid) {
        // An unknown uid, or a contact whose stored name is empty, falls back to the uid itself.
        if (uid == null) return "";
        String name = queryString("SELECT NameCont FROM MyChater WHERE UID = ?", uid);
        return name.equals("") ? uid : name;
    }

    public synchronized String GetIdByUidContact(String uid) {
        if (uid == null) return "";
        return queryString("SELECT id FROM MyChater WHERE UID = ?", uid);
    }

    public synchronized String LoadContact(String uid) {
        if (uid == null) return "";
        return queryString("SELECT PhotoPlay FROM MyChater WHERE UID = ?", uid);
    }

    public synchronized String LoadKeyDefense(String uid) {
        if (uid == null) return "";
        return queryString("SELECT KeyUID FROM MyChater WHERE UID = ?", uid);
    }

    // ключ для расшифровки входящих: KeyForUID, иначе общий KeyUID
    public synchronized String LoadKeyForDefense(String uid) {
        // An empty or NULL KeyForUID falls back to KeyUID through a second query.
        if (uid == null) return "";
        String key = queryString("SELECT KeyForUID FROM MyChater WHERE UID = ?", uid);
        return key.equals("") ? LoadKeyDefense(uid) : key;
    }

    /**
     * Clears both keys of one contact by row id. Returns true only when exactly one row matched,
     * so an unknown or null id gives false.
     */
    public synchronized boolean ResetSecretKey(String idContact) {
        ContentValues values = new ContentValues();
        values.put("KeyUID", "");
        values.put("KeyForUID", "");
        return getBase().update("MyChater", values, "id = ?", new String[]{nvl(idContact)}) == 1;
    }

    /**
     * Non-numeric, zero or negative ids fall back to group 1; for example "abc" and "0" give 1,
     * while "3" gives 3.
     */
    private static int groupId(String idGroup) {
        try {
            int id = Integer.parseInt(idGroup);
            if (id > 0) return id;
        } catch (Exception e) {
            Log.e(LOG_TAG, "[groupId] [" + idGroup + "]");
        }
        return 1; // По умолчанию
    }

    /**
     * Returns the new row id as text, for example "7", or "" when the insert throws an
     * SQLiteException.
     */
    public synchronized String SaveContact(String name, String uid, String idGroup, String photoFile, String keyUid) {
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put("NameCont", nvl(name));
        values.put("UID", uid);
        values.put("GroupId", groupId(idGroup));
        values.put("PhotoPlay", nvl(photoFile));
        values.put("KeyUID", nvl(keyUid));
        values.put("DateNew", dateStr(now));
        values.put("TimeNew", timeStr(now));
        long id = -1;
        try {
            // insertOrThrow turns a constraint failure into an exception that is logged here,
            // instead of the quiet -1 that insert returns.
            id = getBase().insertOrThrow("MyChater", null, values);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "[SaveContact] ошибка [" + e.getMessage() + "]");
        }
        if (id < 0) return ""; // callers compare with != ""
        update_contacts_true = true;
        return String.valueOf(id);
    }

    public synchronized boolean UpdateContact(String name, String uid, String uidOld, String idGroup, String keyUid, String photoFile, String idContact) {
        ContentValues values = new ContentValues();
        values.put("NameCont", nvl(name));
        values.put("UID", uid);
        values.put("GroupId", groupId(idGroup));
        values.put("KeyUID", nvl(keyUid));
        values.put("PhotoPlay", nvl(photoFile));
        int rows = 0;
        try {
            SQLiteDatabase db = getBase();
            // The row is matched first by its old UID, which differs when the UID is being edited.
            // The row id is used only when that match found nothing.
            if (uidOld != null && !uidOld.equals("")) {
                rows = db.update("MyChater", values, "UID = ?", new String[]{uidOld});
            }
            if (rows == 0 && idContact != null && !idContact.equals("")) {
                rows = db.update("MyChater", values, "id = ?", new String[]{idContact});
            }
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "[UpdateContact] ошибка [" + e.getMessage() + "]");
        }
        // Raised whatever the outcome, so the contacts tab reloads either way.
        update_contacts_true = true;
        // False for zero matched rows, and also for more than one, as with duplicate UIDs.
        return rows == 1;
    }

    public synchronized boolean DeleteContact(String idContact) {
        // MyChater has no child rows; chats and calls stay by uid
        int rows = getBase().delete("MyChater", "id = ?", new String[]{nvl(idContact)});
        // The return value is true only for exactly one deleted row.
        update_contacts_true = true;
        return rows == 1;
    }

    private static boolean isRu() {
        // Only the language code is compared, so every Russian-language locale counts, whatever
        // its country.
        return "ru".equals(Locale.getDefault().getLanguage());
    }

    private static String groupName(String ru, String en) {
        String first = isRu() ? ru : en;
        String second = isRu() ? en : ru;
        // Takes the name in the current locale's language, then the other language, then "". For
        // example, an English locale with an empty NameGroups_en shows the Russian name.
        return (first != null && !first.equals("")) ? first : nvl(second);
    }

    public synchronized ArrayList<GroupContacts> LoadGroups() {
        ArrayList<GroupContacts> groups = new ArrayList<>();
        Cursor cursor = getBase().rawQuery("SELECT id, NameGroups, NameGroups_en, InfoGroups, MusicPlay FROM GroupsUid ORDER BY id", null);
        try {
            while (cursor.moveToNext()) {
                groups.add(new GroupContacts(cursor.getString(0), groupName(cursor.getString(1), cursor.getString(2)),
                        nvl(cursor.getString(3)), nvl(cursor.getString(4))));
            }
        } finally {
            cursor.close();
        }
        // Refilled in place so that existing holders of the static list see the new groups.
        groupContactsList.clear();
        groupContactsList.addAll(groups);
        return groupContactsList;
    }

    public synchronized ArrayList<Contacts> LoadContacts() {
        ArrayList<Contacts> contacts = new ArrayList<>();
        // Cache for this call only: contacts sharing one photo file decode it once.
        HashMap<String, Drawable> avatars = new HashMap<>();
        String q = "SELECT MyChater.id, MyChater.NameCont, MyChater.UID, MyChater.GroupId, MyChater.Status, "
                + "GroupsUid.NameGroups, GroupsUid.NameGroups_en, MyChater.PhotoPlay "
                + "FROM MyChater LEFT JOIN GroupsUid ON GroupsUid.id = MyChater.GroupId "
                + "ORDER BY MyChater.NameCont COLLATE NOCASE, MyChater.id";
        Cursor cursor = getBase().rawQuery(q, null);
        try {
            while (cursor.moveToNext()) {
                contacts.add(new Contacts(cursor.getString(0), nvl(cursor.getString(1)), nvl(cursor.getString(2)),
                        cursor.getInt(3), nvl(cursor.getString(4)), groupName(cursor.getString(5), cursor.getString(6)),
                        avatar(cursor.getString(7), avatars)));
            }
        } finally {
            cursor.close();
        }
        contactsList.clear();
        contactsList.addAll(contacts);
        return contactsList;
    }

    public synchronized void UpdateContactsList() {
        // Reloads all three static lists in one go while holding the instance lock.
        LoadGroups();
        LoadContacts();
        LoadCalls();
    }

    // аватар контакта: trumb<PhotoPlay>, иначе <PhotoPlay> в PathStorageImage, иначе по умолчанию
    private Drawable avatar(String photoFile, HashMap<String, Drawable> cache) {
        // null and empty names share one cache entry, which holds the default picture.
        String key = nvl(photoFile);
        if (cache.containsKey(key)) return cache.get(key);
        Drawable drawable = null;
        if (!key.equals("")) {
            // The thumbnail is tried first. For example, PhotoPlay "a.jpg" looks for trumba.jpg
            // and then a.jpg in PathStorageImage.
            File file = new File(PathStorageImage, "trumb" + key);
            if (!file.exists()) file = new File(PathStorageImage, key);
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    RoundedBitmapDrawable rounded = RoundedBitmapDrawableFactory.create(appContext().getResources(), bitmap);
                    rounded.setCircular(true);
                    drawable = rounded;
                }
            }
        }
        if (drawable == null) {
            // Used when there is no name, no file, or a file that does not decode as a bitmap.
            drawable = appContext().getDrawable(R.drawable.default_contact);
        }
        cache.put(key, drawable);
        return drawable;
    }

    /**************************************/
    // Звонки
    /**************************************/
    public synchronized void AddCallOut(String uid, Date begin, String state, int lenSec) {
        // The contact name is copied when the call is logged. LoadCalls shows the current contact
        // name when there is one and this copy otherwise.
        ContentValues values = new ContentValues();
        values.put("NameCall", GetNameUid(uid));
        values.put("CallUID", nvl(uid));
        values.put("TypeCall", nvl(state));
        values.put("DateCall", dateStr(begin));
        values.put("TimeCall", timeStr(begin));
        // Length in whole seconds; LoadCalls formats it as hours, minutes and seconds.
        values.put("TimeCallLength", lenSec);
        getBase().insertOrThrow("MyCallOut", null, values);
        update_history_calls_true = true;
    }

    public synchronized void ClearCallsOut() {
        getBase().delete("MyCallOut", null, null);
        // Cleared in place, the same way LoadCalls refills it.
        callOutsList.clear();
        update_history_calls_true = true;
    }

    // код значка для CallsItemListAdapter: 0 входящий, 1 исходящий, 2 пропущенный, 5 не состоялся
    private static int callTypeCode(String state) {
        // A null or unknown state gives 5.
        switch (nvl(state)) {
            case "callEndInOut":
            case "callEndIn":
            case "callEndInStop":
            case "callInUpAnswer":
            case "callInProgress":
            case "callInPause":
                return 0;
            case "callEndOut":
            case "callEndOutStop":
            case "callEndlOutIn":
                return 1;
            case "callCancelInOut":
            case "callInStady":
            case "callInAnswer":
                return 2;
            default:
                return 5;
        }
    }

    private String callTypeText(String state, int code) {
        // Code 5 shows the busy text for callOutStadyBusy and the cancelled text for every other
        // state.
        int res;
        if (code == 0) res = R.string.txtStateCallIn;
        else if (code == 1) res = R.string.txtStateCallOut;
        else if (code == 2) res = R.string.call_missed;
        else if ("callOutStadyBusy".equals(state)) res = R.string.call_abonent_busy;
        else res = R.string.call_abonent_cancel;
        return appContext().getString(res);
    }

    /**
     * Rows are sorted by the text date and time, which sort correctly as strings; id DESC orders
     * calls logged in the same second.
     */
    public synchronized ArrayList<CallOuts> LoadCalls() {
        ArrayList<CallOuts> calls = new ArrayList<>();
        HashMap<String, Drawable> avatars = new HashMap<>();
        String q = "SELECT MyCallOut.id, MyCallOut.NameCall, MyCallOut.CallUID, MyCallOut.TypeCall, "
                + "MyCallOut.DateCall, MyCallOut.TimeCall, MyCallOut.TimeCallLength, "
                + "MyChater.id, MyChater.NameCont, MyChater.PhotoPlay "
                + "FROM MyCallOut LEFT JOIN MyChater ON MyChater.UID = MyCallOut.CallUID "
                + "ORDER BY MyCallOut.DateCall DESC, MyCallOut.TimeCall DESC, MyCallOut.id DESC";
        Cursor cursor = getBase().rawQuery(q, null);
        try {
            while (cursor.moveToNext()) {
                String uid = nvl(cursor.getString(2));
                String name = nvl(cursor.getString(8));
                // The name is chosen in this order: the current contact name, then the name stored
                // with the call, then the uid.
                if (name.equals("")) name = nvl(cursor.getString(1));
                if (name.equals("")) name = uid;
                String state = cursor.getString(3);
                int code = callTypeCode(state);
                int len = cursor.getInt(6);
                // For example, 3725 s gives 01:02:05. Hours are not capped, so 360000 s prints as
                // 100:00:00.
                String duration = String.format(Locale.US, "%02d:%02d:%02d", len / 3600, (len % 3600) / 60, len % 60);
                calls.add(new CallOuts(cursor.getString(0), name, nvl(cursor.getString(7)),
                        cursor.getString(4) + " " + cursor.getString(5), callTypeText(state, code), duration, uid, code,
                        avatar(cursor.getString(9), avatars)));
            }
        } finally {
            cursor.close();
        }
        callOutsList.clear();
        callOutsList.addAll(calls);
        return callOutsList;
    }

    /**************************************/
    // Чаты
    /**************************************/
    public synchronized String FindChatByUid(String uid) {
        if (uid == null) return "";
        // If the uid is in more than one room, the room with the lowest id wins.
        return queryString("SELECT IdRoom FROM UserRoom WHERE UIDUser = ? ORDER BY IdRoom LIMIT 1", uid);
    }

    // "" (the literal) when there is no chat: compared with ==
    public synchronized String ExistsChat(String uid) {
        String idChat = FindChatByUid(uid);
        // Any empty result, even one read from a column, is replaced by the "" literal that
        // callers test with ==.
        return idChat.equals("") ? "" : idChat;
    }

    public synchronized String FindIdChat(String idMessage) {
        if (idMessage == null) return "";
        return queryString("SELECT IdRoom FROM MessRoom WHERE id = ?", idMessage);
    }

    public synchronized String LoadUidContactByRoom(String idChat) {
        if (idChat == null) return "";
        ensureMyUid();
        // The partner is the first room member who is not me; when there is none, the room's own
        // UIDRoom is used.
        String uid = queryString("SELECT UIDUser FROM UserRoom WHERE IdRoom = ? AND UIDUser <> ? ORDER BY id LIMIT 1", idChat, openid);
        return uid.equals("") ? queryString("SELECT UIDRoom FROM Rooms WHERE id = ?", idChat) : uid;
    }

    public synchronized boolean LoadChatSilent(String idChat) {
        if (idChat == null) return false;
        // Only a stored "1" counts as silent; NULL, 0 and a missing room all give false.
        return queryString("SELECT SilentChat FROM Rooms WHERE id = ?", idChat).equals("1");
    }

    public synchronized ChatSettingValues LoadChatSettings(String idChat) {
        ChatSettingValues settings = new ChatSettingValues();
        // A null id returns the defaults of a new ChatSettingValues, as does an unknown id after
        // the empty query.
        if (idChat == null) return settings;
        Cursor cursor = getBase().rawQuery("SELECT id, OneRead, SilentChat FROM Rooms WHERE id = ?", new String[]{idChat});
        try {
            if (cursor.moveToFirst()) {
                settings.IdChat = cursor.getInt(0);
                settings.OneReadChat = cursor.getInt(1) == 1;
                settings.SilentChat = cursor.getInt(2) == 1;
            }
        } finally {
            cursor.close();
        }
        return settings;
    }

    public synchronized boolean SaveChatSettings(ChatSettingValues settings) {
        Date now = new Date();
        ContentValues values = new ContentValues();
        values.put("OneRead", settings.OneReadChat ? 1 : 0);
        values.put("SilentChat", settings.SilentChat ? 1 : 0);
        values.put("DateChange", dateStr(now));
        values.put("TimeChange", timeStr(now));
        // True only when the room exists; the int IdChat is turned into text to bind the query.
        return getBase().update("Rooms", values, "id = ?", new String[]{String.valueOf(settings.IdChat)}) == 1;
    }

    // Новый чат с собеседником и первое сообщение в нем
    public synchronized String InsertNewMessage(String text, String uidDest, String uidUser, Date date, byte newRead, byte oneRead, byte sendLater) {
        // Runs before the partner check below, because that check compares with openid.
        ensureMyUid();
        String partner = (uidUser != null && uidUser.equals(openid)) ? uidDest : uidUser;
        SQLiteDatabase db = getBase();
        // Room, member row and message are written together or not at all.
        db.beginTransaction();
        try {
            // Reuses an existing room with the partner, so a room is created only on the first
            // message.
            String idChat = FindChatByUid(partner);
            if (idChat.equals("")) {
                ContentValues room = new ContentValues();
                room.put("UIDRoom", nvl(partner));
                room.put("NameRoom", GetNameUid(partner));
                room.put("DateChange", dateStr(date));
                room.put("TimeChange", timeStr(date));
                idChat = String.valueOf(db.insertOrThrow("Rooms", null, room));

                ContentValues user = new ContentValues();
                user.put("IdRoom", idChat);
                user.put("UIDUser", nvl(partner));
                // Only the partner gets a UserRoom row here; none is written for myself.
                user.put("UIDType", 0);
                user.put("DateChange", dateStr(date));
                user.put("TimeChange", timeStr(date));
                db.insertOrThrow("UserRoom", null, user);
            }
            String idMessage = insertMessage(db, text, uidUser, idChat, date, newRead, oneRead, sendLater);
            db.setTransactionSuccessful();
            return idMessage;
        } finally {
            db.endTransaction();
        }
    }

    // Новое сообщение в существующий чат idChat
    public synchronized String ExistsNewMessage(String text, String uidUser, String idChat, Date date, byte newRead, byte oneRead, byte sendLater) {
        ensureMyUid();
        SQLiteDatabase db = getBase();
        db.beginTransaction();
        try {
            String idMessage = insertMessage(db, text, uidUser, idChat, date, newRead, oneRead, sendLater);
            db.setTransactionSuccessful();
            return idMessage;
        } finally {
            db.endTransaction();
        }
    }

    private String insertMessage(SQLiteDatabase db, String text, String uidUser, String idChat, Date date, byte newRead, byte oneRead, byte sendLater) {
        // Compares with openid, so every caller runs ensureMyUid before this.
        boolean own = uidUser != null && uidUser.equals(openid);
        ContentValues values = new ContentValues();
        values.put("IdRoom", idChat);
        values.put("UIDUser", nvl(uidUser));
        // The text is stored as given; null becomes NULL.
        values.put("MyLongText", text);
        values.put("DateChange", dateStr(date));
        values.put("TimeChange", timeStr(date));
        values.put("DateCreate", dateStr(date));
        values.put("TimeCreate", timeStr(date));
        values.put("NewRead", own ? 0 : newRead); // свои сообщения не новые
        values.put("OneRead", oneRead);
        values.put("SendLater", sendLater);
        long id = db.insertOrThrow("MessRoom", null, values);

        ContentValues room = new ContentValues();
        room.put("DateChange", dateStr(date));
        room.put("TimeChange", timeStr(date));
        // Keeps the room's DateChange and TimeChange equal to the newest message's time.
        db.update("Rooms", room, "id = ?", new String[]{idChat});
        // Tells the sending side that the pending list changed. Messages saved as sent or received
        // leave the flag as it is.
        if (sendLater == SEND_LATER) messageChatUpdate = true;
        return String.valueOf(id);
    }

    /**
     * Each attached file is a separate row keyed by the message id; loadFiles reads several rows
     * per message back in id order.
     */
    public synchronized void InsertFileInMess(String idMessage, String uidUser, String fileName, String fullPath, Date date) {
        ContentValues values = new ContentValues();
        values.put("IdMessRoom", idMessage);
        values.put("UIDUser", nvl(uidUser));
        values.put("UserFileName", nvl(fileName));
        values.put("UserFileNameOriginal", nvl(fullPath));
        values.put("DateChange", dateStr(date));
        values.put("TimeChange", timeStr(date));
        getBase().insertOrThrow("MessRoomFiles", null, values);
    }

    // Сообщение доставлено: больше не ждет отправки
    public synchronized boolean UpdateChatMessage(String idMessage) {
        ContentValues values = new ContentValues();
        values.put("SendLater", SEND_DONE);
        // True only when the message exists; SendLater 0 takes it out of the pending-message
        // queries.
        return getBase().update("MessRoom", values, "id = ?", new String[]{nvl(idMessage)}) == 1;
    }

    // собеседники, которым есть неотправленные сообщения
    public synchronized ArrayList<String> LoadUidChatSendLater() {
        ArrayList<String> uids = new ArrayList<>();
        // DISTINCT lists each partner once even when several messages are pending; the partners
        // are sorted by uid.
        String q = "SELECT DISTINCT UserRoom.UIDUser FROM MessRoom INNER JOIN UserRoom ON UserRoom.IdRoom = MessRoom.IdRoom "
                + "WHERE MessRoom.SendLater = ? ORDER BY UserRoom.UIDUser";
        Cursor cursor = getBase().rawQuery(q, new String[]{String.valueOf(SEND_LATER)});
        try {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) uids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return uids;
    }

    public synchronized ArrayList<GetMyInfoMessageChat> LoadIdMessagesInfoByUid(String uid) {
        ArrayList<GetMyInfoMessageChat> list = new ArrayList<>();
        if (uid == null) return list;
        String name = GetNameUid(uid);
        String q = "SELECT MessRoom.id, MessRoom.IdRoom, "
                + "EXISTS (SELECT 1 FROM MessRoomFiles WHERE MessRoomFiles.IdMessRoom = MessRoom.id) "
                + "FROM MessRoom WHERE MessRoom.SendLater = ? "
                + "AND MessRoom.IdRoom IN (SELECT IdRoom FROM UserRoom WHERE UIDUser = ?) ORDER BY MessRoom.id";
        Cursor cursor = getBase().rawQuery(q, new String[]{String.valueOf(SEND_LATER), uid});
        try {
            while (cursor.moveToNext()) {
                list.add(new GetMyInfoMessageChat(cursor.getString(0), cursor.getString(1), uid, name, cursor.getInt(2) == 1));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    // файлы сообщений: [0] полные пути, [1] имена
    private HashMap<String, ArrayList<String>[]> loadFiles(String where, String arg) {
        HashMap<String, ArrayList<String>[]> files = new HashMap<>();
        // where is pasted into the SQL and must carry exactly one ? for arg; the callers in this
        // class pass fixed strings only.
        String q = "SELECT IdMessRoom, UserFileNameOriginal, UserFileName FROM MessRoomFiles WHERE " + where + " ORDER BY id";
        Cursor cursor = getBase().rawQuery(q, new String[]{arg});
        try {
            while (cursor.moveToNext()) {
                // Rows are grouped by message id. The two lists stay index-aligned, so entry i of
                // each describes the same file.
                ArrayList<String>[] pair = files.get(cursor.getString(0));
                if (pair == null) {
                    @SuppressWarnings("unchecked")
                    ArrayList<String>[] created = new ArrayList[]{new ArrayList<String>(), new ArrayList<String>()};
                    pair = created;
                    files.put(cursor.getString(0), pair);
                }
                pair[0].add(nvl(cursor.getString(1)));
                pair[1].add(nvl(cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return files;
    }

    // 0/1 текст, 3/4 голос, 5/6 картинка (свое/чужое)
    private static int messageType(boolean own, ArrayList<String> fileList) {
        // The first file decides the type: a name ending in ".voice" gives voice, an image MIME
        // type gives picture, and anything else counts as text. For example, a received photo
        // gives 5+1=6.
        int type = 0;
        if (fileList != null && fileList.size() > 0) {
            String file = fileList.get(0);
            if (file.endsWith(".voice")) {
                type = 3;
            } else {
                String mime = new IdentTypeFile().getTypeFile(file);
                if (mime != null && mime.startsWith("image")) type = 5;
            }
        }
        // A received message's type is one higher than the type of the same kind of own message.
        return own ? type : type + 1;
    }

    private String roomPartnerName(String idChat) {
        String uid = LoadUidContactByRoom(idChat);
        // Without a partner uid, the room's stored NameRoom is used.
        return uid.equals("") ? queryString("SELECT NameRoom FROM Rooms WHERE id = ?", idChat) : GetNameUid(uid);
    }

    private AllMessReceive messageRow(Cursor cursor, String name, HashMap<String, ArrayList<String>[]> files, int repeatUser) {
        String id = cursor.getString(0);
        String uid = nvl(cursor.getString(1));
        ArrayList<String>[] pair = files.get(id);
        ArrayList<String> fileList = pair == null ? null : pair[0];
        ArrayList<String> fileListName = pair == null ? null : pair[1];
        // Column order follows MESS_COLUMNS: 0 id, 1 UIDUser, 2 text, 3 to 6 the dates and times,
        // 7 OneRead, 8 SendLater. The id is passed both as an int and as a string.
        return new AllMessReceive(cursor.getInt(0), id, uid, name, cursor.getString(2), nvl(cursor.getString(3)),
                nvl(cursor.getString(4)), nvl(cursor.getString(5)), nvl(cursor.getString(6)),
                messageType(uid.equals(openid), fileList), repeatUser, cursor.getInt(7), cursor.getInt(8), fileList, fileListName);
    }

    /**
     * The trailing space lets callers append WHERE directly.
     */
    private static final String MESS_COLUMNS = "SELECT id, UIDUser, MyLongText, DateChange, TimeChange, DateCreate, TimeCreate, OneRead, SendLater FROM MessRoom ";

    // Сообщения чата со строками дат; полученные отмечаются прочитанными
    public synchronized ArrayList<AllMessReceive> LoadChatMessage(String idChat) {
        ArrayList<AllMessReceive> messages = new ArrayList<>();
        // A null or empty id gives an empty list without touching the base.
        if (idChat == null || idChat.equals("")) return messages;
        ensureMyUid();
        String name = roomPartnerName(idChat);
        // Files for the whole room are read in one query, then looked up per message in
        // messageRow.
        HashMap<String, ArrayList<String>[]> files = loadFiles("IdMessRoom IN (SELECT id FROM MessRoom WHERE IdRoom = ?)", idChat);
        SQLiteDatabase db = getBase();
        Cursor cursor = db.rawQuery(MESS_COLUMNS + "WHERE IdRoom = ? ORDER BY id", new String[]{idChat});
        try {
            String lastDate = null;
            String lastUser = null;
            while (cursor.moveToNext()) {
                String date = nvl(cursor.getString(3));
                String uid = nvl(cursor.getString(1));
                // lastDate starts as null, so the first message always gets a date row before it.
                // Each date row has id "date_" plus the date, type 2 and the time of the first
                // message that day. Messages on two days give two date rows.
                if (!date.equals(lastDate)) {
                    messages.add(new AllMessReceive(0, "date_" + date, "", "", "", date, nvl(cursor.getString(4)),
                            date, "", 2, 0, 0, 0, null, null));
                    lastDate = date;
                    // Reset so that the first message after a date row never counts as a repeat.
                    lastUser = null;
                }
                // repeatUser is 1 when the same sender wrote the message just before it on that
                // day.
                messages.add(messageRow(cursor, name, files, uid.equals(lastUser) ? 1 : 0));
                lastUser = uid;
            }
        } finally {
            cursor.close();
        }
        ContentValues values = new ContentValues();
        values.put("NewRead", 0);
        // Opening the chat clears the unread count that LoadListRooms shows for it; the rows
        // already built are not affected.
        db.update("MessRoom", values, "IdRoom = ? AND NewRead <> 0", new String[]{idChat});
        return messages;
    }

    public synchronized AllMessReceive LoadChatMessageOne(String idMessage) {
        if (idMessage == null || idMessage.equals("")) return null;
        ensureMyUid();
        String idChat = FindIdChat(idMessage);
        if (idChat.equals("")) return null;
        String name = roomPartnerName(idChat);
        HashMap<String, ArrayList<String>[]> files = loadFiles("IdMessRoom = ?", idMessage);
        Cursor cursor = getBase().rawQuery(MESS_COLUMNS + "WHERE id = ?", new String[]{idMessage});
        try {
            // repeatUser is 0 because a single message has no neighbour here.
            return cursor.moveToFirst() ? messageRow(cursor, name, files, 0) : null;
        } finally {
            cursor.close();
        }
    }

    public synchronized ArrayList<ChatRoom> LoadListRooms() {
        ArrayList<ChatRoom> rooms = new ArrayList<>();
        HashMap<String, Drawable> avatars = new HashMap<>();
        ensureMyUid();
        // Takes the time of the newest message by id; COALESCE falls back to the room's own change
        // time for a room with no messages.
        String last = "(SELECT MessRoom.DateChange || ' ' || MessRoom.TimeChange FROM MessRoom WHERE MessRoom.IdRoom = Rooms.id ORDER BY MessRoom.id DESC LIMIT 1)";
        String q = "SELECT Rooms.id, Rooms.SilentChat, COALESCE(" + last + ", Rooms.DateChange || ' ' || Rooms.TimeChange) AS LastDate, "
                + "(SELECT COUNT(*) FROM MessRoom WHERE MessRoom.IdRoom = Rooms.id AND MessRoom.NewRead = 1 AND MessRoom.UIDUser <> ?), "
                + "EXISTS (SELECT 1 FROM MessRoom WHERE MessRoom.IdRoom = Rooms.id AND MessRoom.SendLater = ?) "
                + "FROM Rooms ORDER BY LastDate DESC, Rooms.id DESC";
        // Arguments bind in order: openid for the unread count, then the pending state for the
        // EXISTS.
        Cursor cursor = getBase().rawQuery(q, new String[]{openid, String.valueOf(SEND_LATER)});
        try {
            while (cursor.moveToNext()) {
                String idChat = cursor.getString(0);
                // For each room, the partner, name, last message and photo are read with separate
                // queries.
                String uid = LoadUidContactByRoom(idChat);
                String name = roomPartnerName(idChat);
                OneMessageReturn lastMessage = lastMessage(idChat);
                // Falls back to the uid when no name is found. The preview is the last text
                // followed by the caption that lastMessage sets when that text is blank.
                rooms.add(new ChatRoom(idChat, name.equals("") ? uid : name, lastMessage.textMessage + lastMessage.fileMessage,
                        cursor.getString(2), cursor.getString(3), cursor.getInt(1) == 1, cursor.getInt(4) == 1 ? "1" : "0",
                        avatar(queryString("SELECT PhotoPlay FROM MyChater WHERE UID = ?", uid), avatars)));
            }
        } finally {
            cursor.close();
        }
        return rooms;
    }

    // текст последнего сообщения, или подпись файла/голосового
    private OneMessageReturn lastMessage(String idChat) {
        OneMessageReturn result = new OneMessageReturn();
        String idMessage = queryString("SELECT id FROM MessRoom WHERE IdRoom = ? ORDER BY id DESC LIMIT 1", idChat);
        // With no messages, the fresh OneMessageReturn is returned unchanged.
        if (idMessage.equals("")) return result;
        result.textMessage = queryString("SELECT MyLongText FROM MessRoom WHERE id = ?", idMessage);
        String file = queryString("SELECT UserFileNameOriginal FROM MessRoomFiles WHERE IdMessRoom = ? ORDER BY id LIMIT 1", idMessage);
        // The caption is set only when the text is blank, so a message with both text and a file
        // shows only its text.
        if (!file.equals("") && result.textMessage.trim().equals("")) {
            result.fileMessage = appContext().getString(file.endsWith(".voice") ? R.string.voice_message : R.string.file_message);
        }
        return result;
    }
}
