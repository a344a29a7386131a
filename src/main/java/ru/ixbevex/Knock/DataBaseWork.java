/*
 * Manages the app's local SQLite file "mybase.s3db" as an SQLiteOpenHelper at schema version 7.
 * onCreate builds the group, contact, own-identity, room, message, attachment and call tables and
 * seeds five groups. onUpgrade hands the target version to newBaseUpdate, which runs the one
 * numbered step equal to it and then ifCheckUpdate, which adds any still-absent column.
 * checkFieldInTable and checkTableInDB read the schema so that each change runs only when needed.
 * The constructor fills the shared static DB_PATH that checkDataBase, copyDataBase and
 * openDataBase read, so those need an instance built first.
 */
package ru.ixbevex.Knock;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import ru.ixbevex.Knock.MyFunction.IdentTypeFile;

public class DataBaseWork extends SQLiteOpenHelper {

    private String LOG_TAG = "MyLogs [DataBaseWork]";
    /**
     * Cache filled lazily by getInstance and closed in finalize; it is an instance field, so each
     * DataBaseWork object keeps its own.
     */
    private DataBaseWork dataBaseWork;
    /**
     * Handle opened directly by openDataBase, outside the helper's create/upgrade path; it stays
     * null until that call, and close and finalize both check it.
     */
    private SQLiteDatabase mDataBase;
    private final Context mContext;
    /**
     * Passed to the superclass, which compares it with the version stored in the file and calls
     * onCreate or onUpgrade; checkBaseFile also uses it as the highest version a copy may carry.
     */
    private static final int DB_VERSION = 7;
    private static String DB_NAME = "mybase.s3db";
    /**
     * Static and empty until a constructor runs, so a path built from it earlier is just the bare
     * file name; afterwards every instance shares the last value set.
     */
    private static String DB_PATH = "";


    // Конструктор
    public DataBaseWork(Context context) {

        // The superclass opens nothing here; the file is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DB_NAME, null, DB_VERSION);
        // Gives "<dataDir>/databases/", so DB_PATH + DB_NAME resolves to
        // "<dataDir>/databases/mybase.s3db".
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        mContext = context;
    }

    /**
     * Создает объект для работы с базой данных.
     *
     * @param context контекст приложения
     * @return объект для работы с базой данных.
     */
    public synchronized DataBaseWork getInstance(Context context) {

        // synchronized keeps two threads from both seeing null and building two helpers for the
        // same object.
        if (dataBaseWork == null) {

            // Only the context of the first call is used; later calls return the cached helper and
            // ignore their argument.
            dataBaseWork = new DataBaseWork(context);
        }

        return dataBaseWork;
    }

    /**
     * Проверяет, существует ли уже эта база, чтобы не копировать каждый раз при запуске приложения
     *
     * @return true если существует, false если не существует
     */
    private boolean checkDataBase() {

        // Only existence is tested, so an empty or damaged file counts as present and blocks the
        // copy.
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();

    }

    /**
     * Копирует базу из локальной папки assets вместо локальной БД
     * Выполняется путем копирования потока байтов.
     */
    private void copyDataBase() {

        // The asset is copied only when no file is there, so a database already in use is never
        // overwritten by this method.
        if (!checkDataBase()) {
            // Opening through the helper makes the databases directory and a file (running
            // onCreate); close releases them so the FileOutputStream below can overwrite that
            // file.
            this.getWritableDatabase();
            close();
            try {

                copyDBFile();

            } catch (IOException mIOException) {
                // The checked IOException becomes an Error, which no catch (Exception) block in
                // the callers would stop.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    //Копировать базу из папки assets
    private void copyDBFile() throws IOException {

        // Reads the asset whose name equals DB_NAME.
        InputStream mInput = mContext.getAssets().open(DB_NAME);
        OutputStream mOutput = new FileOutputStream(DB_PATH + DB_NAME);
        byte[] mBuffer = new byte[1024];
        int mLength;
        // Copies in 1024-byte chunks until read returns -1; for example a 2500-byte asset is
        // written as 1024, 1024 and 452 bytes.
        while ((mLength = mInput.read(mBuffer)) > 0) {

            mOutput.write(mBuffer, 0, mLength);

        }

        // Flushes buffered bytes before the output is closed, then closes the input.
        mOutput.flush();
        mOutput.close();
        mInput.close();
    }

    //Открывает локальную базу данных
    public boolean openDataBase() throws SQLException {

        // Opens the file directly, so onCreate and onUpgrade are not run by this call;
        // CREATE_IF_NECESSARY creates an empty file if none exists, and write-ahead logging is
        // switched on for this handle.
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
                SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);

        // SQLiteDatabase.openDatabase throws on failure rather than returning null, so a normal
        // return always yields true.
        return mDataBase != null;
    }

    //Закрывает базу данных
    @Override
    public synchronized void close() {

        // Closes the direct handle from openDataBase first, then the helper's own cached
        // connection through super.close().
        if (mDataBase != null) {
            mDataBase.close();
        }

        super.close();

    }


    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {

        SQLiteDatabase db;
        try {

            // Normal path: the superclass may run onCreate or onUpgrade before returning.
            db = super.getReadableDatabase();


        } catch (SQLiteException e) {

            // If the helper cannot open the file, the error is logged and the file at the
            // context's database path is opened or created directly.
            Log.d(LOG_TAG, "[getReadableDatabase]" + e.getMessage());

            File dbFile = mContext.getDatabasePath(DB_NAME);
            Log.d(LOG_TAG, "[getReadableDatabase] db path = " + dbFile.getAbsolutePath());

            // A handle from this fallback has not gone through onCreate or onUpgrade, so its
            // schema is whatever the file already holds.
            db = SQLiteDatabase.openOrCreateDatabase(dbFile.getAbsolutePath(), null);

        }

        return db;
    }



    @Override
    public void onCreate(SQLiteDatabase db) {

        String q;
        String q1;

        // Every statement in onCreate sits in its own try/catch, so a failure is logged and the
        // remaining tables and rows are still attempted.
        q = "PRAGMA foreign_keys=on;";
        try {
            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка foreign_keys [" + e + "]");

        }

        // Групы контактов
        q = "CREATE TABLE if not exists GroupsUid ( ";
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it when the INSERTs below omit it; on a
        // new table the five seed rows get ids 1 to 5 in order, 'По умолчанию' being 1.
        q = q + "id INTEGER NOT NULL PRIMARY KEY,";
        q = q + "NameGroups CHAR(255),";
        q = q + "NameGroups_en CHAR(255),";
        q = q + "InfoGroups TEXT,";
        q = q + "MusicPlay CHAR(255));";
        try {

            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE GroupsUid[" + e + "]");

        }

        //Контакты
        q = "CREATE TABLE if not exists MyChater ( ";
        q = q + "id INTEGER PRIMARY KEY NOT NULL ,";
        // A second contact with the same UID is rejected with a constraint error.
        q = q + "UID CHAR(255) UNIQUE,";
        q = q + "NameCont CHAR(255),";
        q = q + "KeyUID CHAR(255),";
        q = q + "DateNew DATE,";
        q = q + "TimeNew TIME,";
        q = q + "MusicPlay CHAR(255),";
        q = q + "PhotoPlay CHAR(255),";
        // Every contact must name a group; when foreign keys are enforced, GroupId must match a
        // GroupsUid id, and NO ACTION makes deleting a still-referenced group fail.
        q = q + "GroupId INTEGER NOT NULL,";
        q = q + "TelefonCont CHAR(50),";
        q = q + "InfoCont TEXT,";
        q = q + "Status CHAR(25),";
        q = q + "KeyForUID CHAR(255),";
        // Defaults to 0; the upgrade code adds the column with the same default, so old and new
        // bases read 0 for untouched rows.
        q = q + "SettingUid BYTE DEFAULT 0 NOT NULL, ";
        q = q + "FOREIGN KEY (GroupId) REFERENCES GroupsUid (id) ON DELETE NO ACTION ON UPDATE NO ACTION, ";
        q = q + "UNIQUE (UID ASC));";

        try {

            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE MyChater[" + e + "]");

        }

        //INSERT
        q = "INSERT INTO GroupsUid (NameGroups,NameGroups_en,InfoGroups) VALUES ";
        // MusicPlay is not set, so each seeded group stores NULL there.
        q = q + "('По умолчанию','Default','Отсутствует');";
        try {

            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла INSERT ошибка[" + e + "]");

        }

        q = "INSERT INTO GroupsUid (NameGroups,NameGroups_en,InfoGroups) VALUES ";
        q = q + "('Семья','Family','Семья, родственники. ');";
        try {

            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла INSERT ошибка[" + e + "]");

        }

        q = "INSERT INTO GroupsUid (NameGroups,NameGroups_en,InfoGroups) VALUES ";
        q = q + "('Друзья','Friends','');";
        try {

            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла INSERT  ошибка[" + e + "]");

        }

        q = "INSERT INTO GroupsUid (NameGroups,NameGroups_en,InfoGroups) VALUES ";
        q = q + "('Избранные','Favorite','');";
        try {

            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла INSERT ошибка[" + e + "]");

        }

        q = "INSERT INTO GroupsUid (NameGroups,NameGroups_en,InfoGroups) VALUES ";
        q = q + "('Работа','Work','Коллеги по работе, бизнесу');";
        try {

            db.execSQL(q);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла INSERT ошибка[" + e + "]");

        }

        //MyUID
        q1 = "CREATE TABLE if not exists MyMess ( ";
        q1 = q1 + "id INTEGER NOT NULL PRIMARY KEY,";
        q1 = q1 + "MyShortUID CHAR(32),";
        q1 = q1 + "MyUID CHAR(255),";
        q1 = q1 + "MySigUID CHAR(255),";
        q1 = q1 + "DateChange DATE,";
        q1 = q1 + "TimeChange TIME,";
        q1 = q1 + "MyName CHAR(255));";

        try {

            db.execSQL(q1);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE MyMess[" + e + "]");

        }

        //Rooms
        q1 = "CREATE TABLE if not exists Rooms ( ";
        q1 = q1 + "id INTEGER NOT NULL PRIMARY KEY,";
        q1 = q1 + "UIDRoom CHAR(255),";
        q1 = q1 + "NameRoom CHAR(255),";
        // The three room flags default to 0, matching the ALTER statements used on older bases.
        q1 = q1 + "SettingRoom BYTE DEFAULT 0 NOT NULL,";
        q1 = q1 + "OneRead BYTE DEFAULT 0 NOT NULL,";
        q1 = q1 + "SilentChat BYTE DEFAULT 0 NOT NULL,";
        q1 = q1 + "DateChange DATE,";
        q1 = q1 + "TimeChange TIME );";

        try {

            db.execSQL(q1);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE Rooms[" + e + "]");

        }

        //MessRoom
        q1 = "CREATE TABLE if not exists MessRoom ( ";
        q1 = q1 + "id INTEGER NOT NULL PRIMARY KEY,";
        q1 = q1 + "IdRoom INTEGER NOT NULL,";
        q1 = q1 + "UIDUser CHAR(255),";
        q1 = q1 + "MyLongText TEXT,";
        q1 = q1 + "DateChange DATE,";
        q1 = q1 + "TimeChange TIME,";
        q1 = q1 + "OneRead BYTE DEFAULT 0 NOT NULL,";
        q1 = q1 + "SendLater BYTE DEFAULT 0 NOT NULL,";
        q1 = q1 + "DateCreate DATE,";
        q1 = q1 + "TimeCreate TIME,";
        // Only onCreate declares NewRead; none of the upgrade steps adds it.
        q1 = q1 + "NewRead  BYTE(1) DEFAULT 1,";
        // With foreign keys enforced, deleting or renumbering a room carries through to its
        // messages and, via MessRoomFiles, to their file rows.
        q1 = q1 + "FOREIGN KEY (IdRoom) REFERENCES Rooms(id) ON DELETE CASCADE ON UPDATE CASCADE);";

        try {

            db.execSQL(q1);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE MessRoom[" + e + "]");

        }

        // DATA UserRoom
        q1 = "CREATE TABLE if not exists UserRoom ( ";
        q1 = q1 + "id INTEGER NOT NULL PRIMARY KEY,";
        q1 = q1 + "IdRoom INTEGER NOT NULL,";
        q1 = q1 + "UIDUser CHAR(255),";
        q1 = q1 + "UIDType BYTE,";
        q1 = q1 + "DateChange DATE,";
        q1 = q1 + "TimeChange TIME,";
        q1 = q1 + "FOREIGN KEY (IdRoom) REFERENCES Rooms(id) ON DELETE CASCADE ON UPDATE CASCADE);";

        try {

            db.execSQL(q1);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE UserRoom[" + e + "]");

        }

        //MessRoomFiles
        q1 = "CREATE TABLE if not exists MessRoomFiles ( ";
        q1 = q1 + "id INTEGER NOT NULL PRIMARY KEY,";
        q1 = q1 + "IdMessRoom INTEGER NOT NULL,";
        q1 = q1 + "UIDUser CHAR(255),";
        q1 = q1 + "UserFileName CHAR(255),";
        q1 = q1 + "UserFileNameOriginal TEXT,";
        q1 = q1 + "DateChange DATE,";
        q1 = q1 + "TimeChange TIME,";
        // Attachment rows hang off messages; a message delete cascades to them when foreign keys
        // are enforced.
        q1 = q1 + "FOREIGN KEY (IdMessRoom) REFERENCES MessRoom(id) ON DELETE CASCADE ON UPDATE CASCADE);";

        try {

            db.execSQL(q1);

        }catch (SQLiteException e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE MessRoomFiles[" + e + "]");

        }

        //MyCallOut
        q1 = "CREATE TABLE if not exists MyCallOut ( ";
        q1 = q1 + "id INTEGER NOT NULL PRIMARY KEY,";
        q1 = q1 + "NameCall CHAR(255),";
        q1 = q1 + "CallUID CHAR(255),";
        q1 = q1 + "TypeCall CHAR(10),";
        q1 = q1 + "DateCall DATE,";
        q1 = q1 + "TimeCall TIME,";
        q1 = q1 + "TimeCallLength INTEGER);";

        try {

            db.execSQL(q1);

        }catch (Exception e) {

            Log.e(LOG_TAG, "[onCreate] Произошла ошибка CREATE MyCallOut[" + e + "]");

        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The work runs only when the file's version is lower than DB_VERSION; an equal or lower
        // target leaves the file untouched.
        if (newVersion > oldVersion) {

            // Only the target version is passed, so just the step numbered exactly that runs; for
            // an upgrade to 7 no numbered step matches and only ifCheckUpdate does any work.
            newBaseUpdate(db, newVersion);

            //---- Метод уничтожения объекта
            try {

                finalize();

            } catch (Throwable throwable) {

                throwable.printStackTrace();

            }

        }
    }

    /**
     * Closes the cached instance from getInstance and the handle from openDataBase before the
     * superclass step.
     */
    @Override
    public void finalize() throws Throwable {

        //---- Закрываем объект дата бейс --------
        if (dataBaseWork != null) {

            dataBaseWork.close();

        }

        if (mDataBase != null) {

            mDataBase.close();

        }

        super.finalize();

    }

    /**************************************/
    // "Обновляет базу"
    /**************************************/
    public void newBaseUpdate(SQLiteDatabase db, int newVersion) {

        Log.d(LOG_TAG, "[onUpgrade] Зашли в обновление базы");
        Log.d(LOG_TAG, "[onUpgrade] PathFileStore ["+ ProvideBase.PathStorageMain +"]");
        // Если БД версии 1, записываем версию Alfa
        if (newVersion == 1) {

            String q;
            String q1;

            q = "INSERT INTO DBVERSION (VersionName) VALUES ";
            q1 = q + "('Alfa');";

            try {

                db.execSQL(q1);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[onCreate] Произошла INSERT ошибка[" + e + "]");

            }

            Log.d(LOG_TAG, "[onUpgrade] база версии 1 Alfa");
        }

        // Если БД нужно обновить до Beta
        if (newVersion == 2) {

            //Проверяем, есть ли таблица dbversion
            String q = "";
            String q1 = "";
            String q2 = "";
            String q3;
            String q4;
            String cnt = "0";

            // Counts tables named DBVERSION before the CREATE below, so cnt tells whether the
            // table already existed; it stays "0" when the query returns no row.
            q = "SELECT count(*) as CNT FROM sqlite_master WHERE type='table' AND name='DBVERSION' ";
            Cursor cursor2 = db.rawQuery(q, null);
            while (cursor2.moveToNext()) {
                cnt = cursor2.getString(cursor2.getColumnIndex("CNT"));
            }
            cursor2.close();

            // A failure here is logged and the step continues.
            q = "PRAGMA foreign_keys=off;";
            try {

                db.execSQL(q);

            } catch (Exception e) {

                Log.d(LOG_TAG, "[onUpgrade] Произошла ошибка DROP MessRoomFiles[" + e + "]");

            }

            // Удаление (если что добавлено было ранее) MessRoomFiles
            q = "DROP TABLE MessRoomFiles; ";
            try {

                db.execSQL(q);

            } catch (Exception e) {

                Log.d(LOG_TAG, "[onUpgrade] Произошла ошибка DROP MessRoomFiles[" + e + "]");

            }
            Log.d(LOG_TAG, "[onUpgrade] DROP TABLE MessRoomFiles");

            // Добавляем таблицу MessRoomFiles
            q1 = "CREATE TABLE if not exists MessRoomFiles ( ";
            q1 = q1 + "id INTEGER NOT NULL PRIMARY KEY,";
            q1 = q1 + "IdMessRoom INTEGER NOT NULL,";
            q1 = q1 + "UIDUser CHAR(255),";
            q1 = q1 + "UserFileName CHAR(255),";
            q1 = q1 + "UserFileNameOriginal TEXT,";
            q1 = q1 + "DateChange DATE,";
            q1 = q1 + "TimeChange TIME,";
            // q2 is the complete statement: q1's columns plus the foreign-key clause.
            q2 = q1 + "FOREIGN KEY (IdMessRoom) REFERENCES MessRoom(id) ON DELETE CASCADE ON UPDATE CASCADE);";

            try {

                db.execSQL(q2);

            } catch (SQLiteException e) {

                Log.d(LOG_TAG, "[onUpgrade] Произошла ошибка CREATE MessRoomFiles[" + e + "]");

            }
            Log.d(LOG_TAG, "[onUpgrade] CREATE TABLE MessRoomFiles");

            // Создаем таблицу версии, если ее нет
            q3 = "CREATE TABLE if not exists DBVERSION ( ";
            q3 = q3 + "id INTEGER NOT NULL PRIMARY KEY,";
            q4 = q3 + "VersionName CHAR(255));";

            try {

                db.execSQL(q4);

            } catch (Exception e) {

                Log.d(LOG_TAG, "[onUpgrade] Произошла ошибка CREATE DBVERSION[" + e + "]");

            }
            Log.d(LOG_TAG, "[onUpgrade] CREATE TABLE DBVERSION");

            // Если таблицы версии не было, заполняем ее
            if (cnt.equals("0")) {

                String q5;
                String q6;

                q5 = "INSERT INTO DBVERSION (VersionName) VALUES ";
                q6 = q5 + "('Beta');";

                try {

                    db.execSQL(q6);

                } catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onCreate] Произошла INSERT ошибка[" + e + "]");

                }
                Log.d(LOG_TAG, "[onUpgrade] insert DBVERSION [Alfa]");
            }

            Log.d(LOG_TAG, "[onUpgrade] база версии 2 Beta");

        }

        // Если БД нужно обновить до Gamma
        if (newVersion == 3) {

            // Добавляем  настройка контакта
            if (!checkFieldInTable(db,"MyChater","SettingUid")) {

                String q;

                // SQLite only allows ADD COLUMN with NOT NULL when a non-null default is given;
                // DEFAULT 0 meets that, and existing rows read 0.
                q = "ALTER TABLE MyChater ADD COLUMN SettingUid BYTE DEFAULT 0 NOT NULL;";

                try {

                    db.execSQL(q);

                } catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 3] Произошла ALTER SettingUid["+ e +"]");

                }
            }

            // Добавляем  KeyForUID
            if (!checkFieldInTable(db,"MyChater","KeyForUID")) {

                String q;

                q = "ALTER TABLE MyChater ADD COLUMN KeyForUID CHAR(255);";

                try {

                    db.execSQL(q);

                } catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 3] Произошла ALTER KeyForUID[" + e + "]");

                }
            }

            Log.d(LOG_TAG, "[onUpgrade] база версии 3 Gamma");

        }

        // Если БД нужно обновить до версии 4
        if (newVersion == 4) {

            //Добавляем поле уровень доступа в комнате
            if (!checkFieldInTable( db,"Rooms","SettingRoom"))
            {
                String q;

                q = "ALTER TABLE Rooms ADD COLUMN SettingRoom BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[update 4] Произошла ALTER SettingRoom["+e+"]");

                }
            }

            //Добавляем тип сообшения в комнате
            if (!checkFieldInTable( db,"Rooms","OneRead"))
            {
                String q;

                q = "ALTER TABLE Rooms ADD COLUMN OneRead BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[update 4] Произошла ALTER OneRead["+e+"]");

                }
            }

            //Добавляем не воспроизводить уведомление
            if (!checkFieldInTable( db,"Rooms","SilentChat"))
            {
                String q;

                q = "ALTER TABLE Rooms ADD COLUMN SilentChat BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[update 4] Произошла ALTER SilentChat["+e+"]");

                }
            }

            //Добавляем поле сообщение просмотренно
            if (!checkFieldInTable( db,"MessRoom","OneRead"))
            {
                String q;

                q = "ALTER TABLE MessRoom ADD COLUMN  OneRead BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[update 4] Произошла ALTER OneRead["+e+"]");

                }
            }

            Log.d(LOG_TAG, "[onUpgrade] DBVERSION [4]");

        }

        // Если БД нужно обновить до версии 5
        if (newVersion == 5) {

            // Создаем список папок на удаление
            List<String> lsDirDelete = new ArrayList<>();

            IdentTypeFile identTypeFile = new IdentTypeFile();

            //Добавляем поле уровень доступа в комнате
            if (!checkFieldInTable( db,"Rooms","SettingRoom"))
            {
                String q;

                q = "ALTER TABLE Rooms ADD COLUMN SettingRoom BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 5] Произошла ALTER SettingRoom["+ e +"]");

                }
            }

            //Добавляем не воспроизводить уведомление
            if (!checkFieldInTable( db,"Rooms","SilentChat"))
            {
                String q;

                q = "ALTER TABLE Rooms ADD COLUMN SilentChat BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    mDataBase.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 5] Произошла ALTER Rooms SilentChat["+ e +"]");

                }
            }

            //Добавляем поле сообщение просмотренно
            if (!checkFieldInTable( db,"Rooms","OneRead"))
            {
                String q;

                q = "ALTER TABLE Rooms ADD COLUMN OneRead BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    mDataBase.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 5] Произошла ALTER Rooms OneRead["+ e +"]");

                }
            }

            //Добавляем поле сообщение просмотренно
            if (!checkFieldInTable( db,"MessRoom","OneRead"))
            {
                String q;

                q = "ALTER TABLE MessRoom ADD COLUMN  OneRead BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    mDataBase.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 5] Произошла ALTER MessRoom OneRead["+ e +"]");

                }
            }

            // Получаем список папок SET_ROOM (для последующего удаления) чтобы не просматривать все каталоги
            String q = "SELECT MessRoomFiles.IdMessRoom, MessRoom.IdRoom FROM MessRoomFiles INNER JOIN MessRoom ON MessRoomFiles.IdMessRoom = MessRoom.id GROUP BY MessRoom.IdRoom";
            Cursor cursor = db.rawQuery(q, null);
            while (cursor.moveToNext()) {

                Log.d(LOG_TAG, "[onUpgrade 5] SELECT lsDirDelete add [" + ProvideBase.PathStorageMain + "/" + cursor.getString(cursor.getColumnIndex("IdRoom")) + "]");
                lsDirDelete.add(ProvideBase.PathStorageMain + "/" + cursor.getString(cursor.getColumnIndex("IdRoom")));

            }
            cursor.close();

            try {

                // Adds every direct child of the storage root except the six type and avatar
                // folders; a failure is logged and the file moves still run.
                lsDirDelete.addAll(findFileOrDir(new File(ProvideBase.PathStorageMain)));

            } catch (Exception e) {

                Log.e(LOG_TAG, "[onUpgrade 5] Произошла ошибка lsDirDelete.addAll [" + e.getMessage() + "]");

            }

            String OldFilePath = "";
            String IdFilePath = "";
            q = "SELECT MessRoomFiles.id, MessRoomFiles.UserFileNameOriginal FROM MessRoomFiles ";

            // Перемещаем все файлы из таблицы MessRoomFiles
            cursor = db.rawQuery(q, null);
            while (cursor.moveToNext()) {

                OldFilePath = cursor.getString(cursor.getColumnIndex("UserFileNameOriginal"));
                IdFilePath = cursor.getString(cursor.getColumnIndex("id"));

                String NewFilePath = "";
                String dirSaveContent;
                // The type string is tested for "image", then "video", then "audio", and anything
                // else goes to KnockDocument; getTypeFile may be called up to three times per
                // file.
                if (identTypeFile.getTypeFile(OldFilePath).contains("image")) {

                    dirSaveContent = "KnockImage";

                } else if (identTypeFile.getTypeFile(OldFilePath).contains("video")) {

                    dirSaveContent = "KnockVideo";

                } else if (identTypeFile.getTypeFile(OldFilePath).contains("audio")) {

                    dirSaveContent = "KnockAudio";

                } else {

                    dirSaveContent = "KnockDocument";
                }

                File mfile = new File(ProvideBase.PathStorageMain + "/" + dirSaveContent);
                if (!mfile.exists()) {

                    // mkdir creates only the last level, so the storage root must already exist
                    // for the folder to appear.
                    mfile.mkdir();

                }

                // Новый путь файла в каталоге по типу содержимого
                NewFilePath = mfile.getPath() + "/" + String.copyValueOf(OldFilePath.toCharArray(), OldFilePath.lastIndexOf("/"), OldFilePath.length() - OldFilePath.lastIndexOf("/"));

                //Перемещаем файл и сохраняем в базе новое имя
                if (moveFile(OldFilePath, NewFilePath)) {

                    // The new path is bound as a parameter; the id comes from the same row's own
                    // id column.
                    String q1 = "UPDATE MessRoomFiles SET UserFileNameOriginal = ? WHERE id = " + IdFilePath;
                    try {

                        db.execSQL(q1, new Object[]{NewFilePath});

                    } catch (SQLiteException e) {

                        Log.e(LOG_TAG, "[onUpgrade 5] Произошла INSERT ошибка[" + e.getMessage() + "]");
                    }

                }


            }
            cursor.close();

            //удаление всех папок set_room_1
            for(int i=0; i < lsDirDelete.size(); i++) {

                File mDirDel = new File(lsDirDelete.get(i));
                if (mDirDel.exists()) {

                    try {

                        deleteRecursive(mDirDel);

                    } catch (Exception e) {

                        Log.e(LOG_TAG, "[onUpgrade 5] Произошла deleteRecursive ошибка[" + e + "]");

                    }

                }
            }

            Log.d(LOG_TAG, "[onUpgrade] DBVERSION [5]");
        }

        // Если БД нужно обновить до версии 6
        if (newVersion == 6) {

            //Добавляем поле MessRoom DateCreate
            if (!checkFieldInTable( db,"MessRoom","DateCreate"))
            {
                String q;

                q = "ALTER TABLE MessRoom ADD COLUMN  DateCreate DATE;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 6] Произошла ALTER MessRoom (DateCreate)["+e+"]");

                }
            }

            //Добавляем поле MessRoom TimeCreate
            if (!checkFieldInTable( db,"MessRoom","TimeCreate"))
            {
                String q;

                q = "ALTER TABLE MessRoom ADD COLUMN  TimeCreate TIME;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 6] Произошла ALTER MessRoom (TimeCreate)["+e+"]");

                }
            }

            //Добавляем поле MessRoom SendLater
            if (!checkFieldInTable( db,"MessRoom","SendLater"))
            {
                String q;

                q = "ALTER TABLE MessRoom ADD COLUMN  SendLater BYTE DEFAULT 0 NOT NULL;";

                try
                {
                    db.execSQL(q);

                }catch (SQLiteException e) {

                    Log.d(LOG_TAG, "[onUpgrade 6] Произошла ALTER MessRoom (SendLater)["+e+"]");

                }
            }

            Log.d(LOG_TAG, "[onUpgrade] DBVERSION [6]");
        }

        //Проверяем на доступные обновления по версиям, вдруг база обновлялась не полностью
        ifCheckUpdate(db);

    }

    /**************************************/
    // "Проверяем таблицы"
    /**************************************/
    private void ifCheckUpdate(SQLiteDatabase db) {

        Log.d(LOG_TAG, "[ifCheckUpdate] Зашли в проверку базы");

        // Добавляем  настройка контакта
        if (!checkFieldInTable(db,"MyChater","SettingUid")) {

            String q;

            q = "ALTER TABLE MyChater ADD COLUMN SettingUid BYTE DEFAULT 0 NOT NULL;";

            try {

                db.execSQL(q);

            } catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER SettingUid["+ e +"]");

            }
        }

        // Добавляем  KeyForUID
        if (!checkFieldInTable(db,"MyChater","KeyForUID")) {

            String q;

            q = "ALTER TABLE MyChater ADD COLUMN KeyForUID CHAR(255);";

            try {

                db.execSQL(q);

            } catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER KeyForUID[" + e + "]");

            }
        }

        //Добавляем поле уровень доступа в комнате
        if (!checkFieldInTable( db,"Rooms","SettingRoom"))
        {
            String q;

            q = "ALTER TABLE Rooms ADD COLUMN SettingRoom BYTE DEFAULT 0 NOT NULL;";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER SettingRoom["+e+"]");

            }
        }

        //Добавляем не воспроизводить уведомление
        if (!checkFieldInTable( db,"Rooms","SilentChat"))
        {
            String q;

            q = "ALTER TABLE Rooms ADD COLUMN SilentChat BYTE DEFAULT 0 NOT NULL;";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER Rooms SilentChat["+e+"]");

            }
        }

        //Добавляем тип сообшения в комнате
        if (!checkFieldInTable( db,"Rooms","OneRead"))
        {
            String q;

            q = "ALTER TABLE Rooms ADD COLUMN OneRead BYTE DEFAULT 0 NOT NULL;";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER Rooms OneRead["+e+"]");

            }
        }

        //Добавляем поле OneRead MessRoom
        if (!checkFieldInTable( db,"MessRoom","OneRead"))
        {
            String q;

            q = "ALTER TABLE MessRoom ADD COLUMN  OneRead BYTE DEFAULT 0 NOT NULL;";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER MessRoom OneRead["+e+"]");

            }
        }

        //Добавляем поле DateCreate MessRoom
        if (!checkFieldInTable( db,"MessRoom","DateCreate"))
        {
            String q;

            q = "ALTER TABLE MessRoom ADD COLUMN  DateCreate DATE;";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER MessRoom (DateCreate)["+e+"]");

            }
        }

        //Добавляем поле TimeCreate MessRoom
        if (!checkFieldInTable( db,"MessRoom","TimeCreate"))
        {
            String q;

            q = "ALTER TABLE MessRoom ADD COLUMN  TimeCreate TIME;";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER MessRoom (TimeCreate)["+e+"]");

            }
        }

        //Добавляем поле SendLater MessRoom
        if (!checkFieldInTable( db,"MessRoom","SendLater"))
        {
            String q;

            q = "ALTER TABLE MessRoom ADD COLUMN  SendLater BYTE DEFAULT 0 NOT NULL;";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER MessRoom (SendLater)["+e+"]");

            }
        }

        //Добавляем поле MyName MyMess
        if (!checkFieldInTable( db,"MyMess","MyName"))
        {
            // MyName is added only here; no numbered step adds it.
            String q;

            q = "ALTER TABLE MyMess ADD COLUMN  MyName CHAR(255);";

            try
            {
                db.execSQL(q);

            }catch (SQLiteException e) {

                Log.d(LOG_TAG, "[ifCheckUpdate] Произошла ALTER MyMess (MyName)["+e+"]");

            }
        }

    }


    /**************************************/
    // Удаление каталога
    /**************************************/
    private void deleteRecursive(File fileOrDirectory) {

        // Children are removed first because File.delete fails on a non-empty directory; the
        // result of each delete is not checked.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**************************************/
    // Перемещение файла
    /**************************************/
    private boolean moveFile(String src, String dest) {

        boolean move_true = true;

        try {

            // With no copy options, Files.move throws if dest already exists; that IOException is
            // logged and the method returns false.
            Files.move(Paths.get(src), Paths.get(dest));

        } catch (IOException e) {

            Log.e(LOG_TAG, "Exception while moving file: " + e.getMessage());
            move_true = false;
        }

        return move_true;
    }

    /**
     * Lists only the direct children of the given directory, files and folders alike, skipping the
     * six reserved names; for a non-directory the list comes back empty.
     */
    private List<String> findFileOrDir(File fileOrDirectory) {

        List<String> fndDir = new ArrayList<String>();

        if (fileOrDirectory.isDirectory()) {

            for (File child : fileOrDirectory.listFiles()) {

                if (
                    !child.getName().equals("KnockImage") &&
                    !child.getName().equals("KnockVideo") &&
                    !child.getName().equals("KnockAudio") &&
                    !child.getName().equals("KnockDocument") &&
                    !child.getName().equals("PhotoShot") &&
                    !child.getName().equals("KnockAvatar")
                    ) {

                    fndDir.add(child.getAbsolutePath());

                }

            }

        }

        return fndDir;
    }


    /**************************************/
    // Проверяем Таблицу
    /**************************************/
    public boolean checkTableInDB(SQLiteDatabase db, String nameTable) {

        boolean result = false;

        // Looks up an exact table name among sqlite_master rows of type 'table'.
        Cursor cur = db.query("sqlite_master", new String[] { "name" },
                    "type=? AND name=?", new String[] { "table", nameTable },
                    null, null, null);
            cur.moveToLast();
            // The row count alone decides the result; the preceding moveToLast does not change it.
            if (cur.getCount() > 0) {
                    result = true;
            }
            cur.close();

        return result;
    }

    /**************************************/
    // Проверяем файл копии базы
    /**************************************/
    /**
     * A copy of this base opens in SQLite, has the own uid and contacts tables, and a version
     * this helper can open (a newer one would fail to downgrade). A file that is no database is
     * refused; SQLite's error handler may delete it, so only a disposable copy is passed in.
     */
    public boolean checkBaseFile(File file) {

        // OPEN_READWRITE does not create the file, so a missing path also ends in SQLiteException
        // and false; try-with-resources closes the handle on every path.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {

            // The version check runs first; for example a copy at version 7 passes and one at 8 is
            // refused before any table lookup.
            return db.getVersion() <= DB_VERSION && checkTableInDB(db, "MyMess") && checkTableInDB(db, "MyChater");

        } catch (SQLiteException e) {

            Log.e(LOG_TAG, "[checkBaseFile] не база [" + file + "] [" + e.getMessage() + "]");
            return false;
        }
    }

    /**************************************/
    // Проверяем Поле
    /**************************************/
    public boolean checkFieldInTable(SQLiteDatabase db, String nameTable, String nameField) {

        boolean result = false;

        try {

            // table_info returns one row per column with a "name" field; for a table that does not
            // exist it returns no rows, so the loop is skipped and the result stays false.
            Cursor cur = db.rawQuery("PRAGMA table_info('" + nameTable + "')", null);
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                        String name = "";
                        try {
                                // If the cursor has no "name" column, the exception is swallowed
                                // and name keeps its initial value.
                                name = cur.getString(cur.getColumnIndexOrThrow("name"));
                        } catch (IllegalArgumentException e) {
                                // Ошибка - нет такого поля
                        }
                        // Сравниваем имена
                        if (name.equals(nameField)) {
                                result = true;
                            // The loop stops at the first matching column, and the cursor is
                            // closed after the loop.
                            break;
                            }
                        cur.moveToNext();
                }
                cur.close();

        } catch (SQLException e) {

            // Таблица nameTable еще не существует
        }

        return result;
    }


}
