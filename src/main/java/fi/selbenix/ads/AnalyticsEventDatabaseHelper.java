/*
 * Keeps the SQLite schema for the analytics event store: one database file per app identifier,
 * with a table of user events, a one-row token table, and tables for network and ad inventory
 * events. The constructor opens the file named by a FilenameProvider at schema version
 * Versions.CURRENT. New files get every table from onCreate, and older files get the missing
 * tables from onUpgrade. Every event table gets an insert trigger that caps how many rows it
 * keeps, and recreateDatabase swaps an open database for an empty file built the same way.
 */
package fi.selbenix.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import androidx.annotation.NonNull;

import fi.selbenix.common.Assertions;
import fi.selbenix.common.Log;

import java.io.File;

class AnalyticsEventDatabaseHelper extends SQLiteOpenHelper {
    public static final String BASE_DATABASE_FILENAME = "richie-events.db";

    /**
     * Schema version numbers, where each one adds the tables named after it; CURRENT is the
     * version passed to SQLiteOpenHelper, so raising it runs onUpgrade on existing files.
     */
    public interface Versions {
        int LAUNCH = 1;
        int NETWORK_EVENTS = 2;
        int AD_INVENTORY = 3;
        int CURRENT = AD_INVENTORY;
    }

    /**
     * Column names for the main event table; _ID comes from BaseColumns and doubles as the event
     * number the store reports and deletes by.
     */
    public static class Event implements BaseColumns {
        public static final String TABLE_NAME = "EVENTS";
        public static final String COLUMN_NAME = "NAME";
        public static final String COLUMN_PARAMETERS = "PARAMETERS";
        public static final String COLUMN_DATE = "DATE";
        public static final String COLUMN_TOKEN = "TOKEN";
    }

    /**
     * Holds the user token as its primary key, so duplicate tokens can't be inserted.
     */
    public static class Token implements BaseColumns {
        public static final String TABLE_NAME = "TOKENSTORE";
        public static final String COLUMN_TOKEN = "TOKEN";
    }

    public static class NetworkEvent implements BaseColumns {
        public static final String TABLE_NAME = "NETWORKEVENT";
        public static final String COLUMN_NAME = "NAME";
        public static final String COLUMN_PARAMETERS = "PARAMETERS";
        public static final String COLUMN_DATE = "DATE";
    }

    public static class AdInventoryEvent implements BaseColumns {
        public static final String TABLE_NAME = "ADINVENTORYEVENT";
        public static final String COLUMN_EVENT_TYPE = "EVENTTYPE";
        public static final String COLUMN_PARAMETERS = "PARAMETERS";
        public static final String COLUMN_DATE = "DATE";
    }

    public interface FilenameProvider {
        /**
         * @return Filename for database to use.
         */
        @NonNull
        String getFilename();
    }

    public AnalyticsEventDatabaseHelper(Context context, FilenameProvider filenameProvider) {
        super(context, filenameProvider.getFilename(), null, Versions.CURRENT);
    }

    /**
     * Only finds the file if the helper was built with getDefaultFilenameProvider for the same
     * identifier, since a custom provider may name a different file.
     */
    public static boolean deleteDatabase(@NonNull Context context, @NonNull String richieAppIdentifier) {
        return context.deleteDatabase(getDefaultFilenameProvider(richieAppIdentifier).getFilename());
    }

    @NonNull
    public static FilenameProvider getDefaultFilenameProvider(@NonNull String richieAppIdentifier) {
        return () -> filenameForApp(richieAppIdentifier);
    }

    @NonNull
    private static String filenameForApp(@NonNull String richieAppIdentifier) {
        // For example, the identifier "abc" gives "abc.richie-events.db", so each app identifier
        // gets its own file.
        return richieAppIdentifier + "." + BASE_DATABASE_FILENAME;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createBaseTables(sqLiteDatabase);
        createNetworkEventsTable(sqLiteDatabase);
        createAdInventoryEventsTable(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Opening a file written with a higher schema version fails here instead of running
        // against an unknown layout.
        throw new IllegalStateException("Downgrades are not supported. Use AdManager.reset() if you need to downgrade.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.debug("upgrading event database from: " + oldVersion + " to " + newVersion);

        if (oldVersion < Versions.AD_INVENTORY) {
            if (oldVersion < Versions.NETWORK_EVENTS)
                createNetworkEventsTable(sqLiteDatabase);

            if (oldVersion < Versions.AD_INVENTORY)
                createAdInventoryEventsTable(sqLiteDatabase);
        }
    }

    @NonNull
    public SQLiteDatabase recreateDatabase(@NonNull SQLiteDatabase oldDatabase) {
        // The connection is closed before its file is deleted. Because the file is then gone,
        // getWritableDatabase creates a new one and runs onCreate, so the returned database has
        // all tables and no rows.
        oldDatabase.close();
        File oldFile = new File(oldDatabase.getPath());
        SQLiteDatabase.deleteDatabase(oldFile);
        SQLiteDatabase newDatabase = getWritableDatabase();
        // Callers must replace every reference to the old object with the returned one, since the
        // old one is closed.
        Assertions.assertTrue(oldDatabase != newDatabase);
        return newDatabase;
    }

    private static void createBaseTables(SQLiteDatabase sqLiteDatabase) {
        final String createEventsTableSQL = "CREATE TABLE " + Event.TABLE_NAME + " (" +
                Event._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                Event.COLUMN_NAME + " TEXT NOT NULL," +
                Event.COLUMN_DATE + " TIMESTAMP NOT NULL," +
                Event.COLUMN_PARAMETERS + " TEXT," +
                Event.COLUMN_TOKEN + " TEXT" +
                ")";

        sqLiteDatabase.execSQL(createEventsTableSQL);

        // The token table has no _ID column, so readers select it by column name.
        final String createTokenTableSQL = "CREATE TABLE " + Token.TABLE_NAME + " (" + Token.COLUMN_TOKEN + " TEXT PRIMARY KEY NOT NULL" + ")";
        sqLiteDatabase.execSQL(createTokenTableSQL);

        createEventLimitTrigger(sqLiteDatabase, "events_limit", Event.TABLE_NAME, Event._ID);
    }

    private static void createNetworkEventsTable(SQLiteDatabase sqLiteDatabase) {
        final String createNetworkEventsTableSQL = "CREATE TABLE " + NetworkEvent.TABLE_NAME + " (" +
                NetworkEvent._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                NetworkEvent.COLUMN_NAME + " TEXT NOT NULL," +
                NetworkEvent.COLUMN_DATE + " TIMESTAMP NOT NULL," +
                NetworkEvent.COLUMN_PARAMETERS + " TEXT" +
                ")";
        sqLiteDatabase.execSQL(createNetworkEventsTableSQL);

        createEventLimitTrigger(sqLiteDatabase, "network_events_limit", NetworkEvent.TABLE_NAME, NetworkEvent._ID);
    }

    private static void createAdInventoryEventsTable(SQLiteDatabase sqLiteDatabase) {
        final String createNetworkEventsTableSQL = "CREATE TABLE " + AdInventoryEvent.TABLE_NAME + " (" +
                AdInventoryEvent._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                AdInventoryEvent.COLUMN_EVENT_TYPE + " TEXT NOT NULL," +
                AdInventoryEvent.COLUMN_DATE + " TIMESTAMP NOT NULL," +
                AdInventoryEvent.COLUMN_PARAMETERS + " TEXT NOT NULL" +
                ")";

        sqLiteDatabase.execSQL(createNetworkEventsTableSQL);

        createEventLimitTrigger(sqLiteDatabase, "ad_inventory_events_limit", AdInventoryEvent.TABLE_NAME, AdInventoryEvent._ID);
    }

    /**
     * After each insert, deletes every row whose key is at least 10000 below the current highest
     * key. For example, once the top key reaches 10500, rows 1 to 500 go and rows 501 to 10500
     * stay. AUTOINCREMENT never reuses keys, so this keeps at most the newest 10000 rows.
     */
    private static void createEventLimitTrigger(SQLiteDatabase database, String triggerName, String tableName, String primaryKey) {
        String sql = "create trigger " + triggerName + " after insert on " + tableName + " " +
                "begin " +
                "delete from " + tableName + " where " + primaryKey + " <= " + "(select max(" + primaryKey + ") from " + tableName + ") - 10000; " +
                "end;";

        database.execSQL(sql);
    }
}
