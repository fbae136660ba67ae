/*
 * Builds one row per inventory event, holding its type, a time in seconds and a JSON object of
 * session and slot. Rows are queued until the event store arrives through
 * onAnalyticsLoggerInitCompleted, and after that they are inserted through the store's execute.
 * onConsolidateEvents reads the rows back in _ID order, wraps each as an event named
 * ["adinventory", type] and hands it to the store. log and onAnalyticsLoggerInitCompleted share
 * one lock, so a row logged while the store is being installed is neither lost nor inserted twice.
 */
package fi.selbenix.ads;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fi.selbenix.ads.interfaces.Clock;
import fi.selbenix.ads.interfaces.EventStore;
import fi.selbenix.ads.interfaces.EventStorePlugin;
import fi.selbenix.common.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts ad display opportunities, appearances and disappearances per slot, grouped in sessions
 * that run from foreground to background. Rows wait in ADINVENTORYEVENT until consolidation moves
 * them into the main event table.
 */
class AdInventoryAnalytics implements EventStorePlugin {
    /**
     * Supplies a fresh session identifier each time startSession runs.
     */
    interface IdentifierProvider {
        String newIdentifier();
    }

    private final IdentifierProvider mIdentifierProvider;
    private final Clock mClock;
    /**
     * Rows logged before the store is known, kept in logging order until it arrives.
     */
    private final List<ContentValues> mPendingRows = new ArrayList<>();
    private EventStore mEventStore;
    /**
     * Null outside a session, so events logged then carry no session identifier.
     */
    private String mSessionIdentifier;

    AdInventoryAnalytics(IdentifierProvider identifierProvider, Clock clock) {
        mIdentifierProvider = identifierProvider;
        mClock = clock;
    }

    void startSession() {
        mSessionIdentifier = mIdentifierProvider.newIdentifier();
        log("sessionstart", null);
    }

    void endSession() {
        // The end event is logged before the identifier is cleared, so it still carries the
        // session it closes.
        log("sessionend", null);
        mSessionIdentifier = null;
    }

    void logAdDisplayOpportunityEvent(String slotName) {
        log("opportunity", slotName);
    }

    void logAdAppearanceEvent(String slotName) {
        log("appear", slotName);
    }

    void logAdDisappearanceEvent(String slotName) {
        log("disappear", slotName);
    }

    /**
     * Synchronized with onAnalyticsLoggerInitCompleted, so the check of mEventStore and the
     * queueing or insert happen as one step against the store being installed.
     */
    private synchronized void log(String eventType, String slotName) {
        JSONObject parameters = new JSONObject();
        try {
            parameters.put("session", mSessionIdentifier);
            parameters.put("slot", slotName);
        } catch (JSONException e) {
            Log.error(e);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(AnalyticsEventDatabaseHelper.AdInventoryEvent.COLUMN_EVENT_TYPE, eventType);
        // Milliseconds divided by 1000 give whole seconds; for example, 1500 ms is stored as 1.
        values.put(AnalyticsEventDatabaseHelper.AdInventoryEvent.COLUMN_DATE, mClock.getCurrentDate().getTime() / 1000);
        values.put(AnalyticsEventDatabaseHelper.AdInventoryEvent.COLUMN_PARAMETERS, parameters.toString());
        if (mEventStore == null) {
            mPendingRows.add(values);
            return;
        }
        insert(values);
    }

    private void insert(ContentValues values) {
        mEventStore.execute(database -> database.insert(AnalyticsEventDatabaseHelper.AdInventoryEvent.TABLE_NAME, null, values));
    }

    @Override
    public synchronized void onAnalyticsLoggerInitCompleted(EventStore eventStore) {
        mEventStore = eventStore;
        // Pending rows are inserted in the order they were logged, and the list is then cleared so
        // none is inserted twice.
        for (ContentValues values : mPendingRows) {
            insert(values);
        }
        mPendingRows.clear();
    }

    @Override
    public void onConsolidateEvents(EventStore eventStore) {
        // The read and the move run together as one unit of the store's work, on the database the
        // store passes in.
        eventStore.execute(database -> consolidate(eventStore, database));
    }

    private static void consolidate(EventStore eventStore, SQLiteDatabase database) {
        List<Event> events = new ArrayList<>();
        // Rows are read in ascending _ID order, so the events reach the store in that sequence.
        try (Cursor cursor = database.query(AnalyticsEventDatabaseHelper.AdInventoryEvent.TABLE_NAME,
                null, null, null, null, null, AnalyticsEventDatabaseHelper.AdInventoryEvent._ID)) {
            while (cursor.moveToNext()) {
                String type = cursor.getString(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.AdInventoryEvent.COLUMN_EVENT_TYPE));
                long date = cursor.getLong(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.AdInventoryEvent.COLUMN_DATE));
                String parameters = cursor.getString(cursor.getColumnIndexOrThrow(AnalyticsEventDatabaseHelper.AdInventoryEvent.COLUMN_PARAMETERS));
                // The name is a JSON array string; for an appear event it is
                // ["adinventory","appear"].
                String name = new JSONArray().put("adinventory").put(type).toString();
                // The stored seconds become the event's timestamp, and the parameters string is
                // passed on as logged.
                events.add(Event.createEventWithTimestamp(name, parameters, date));
            }
        }
        // Moving the rows and deleting them happen in one transaction, so no row is sent twice.
        database.beginTransaction();
        try {
            for (Event event : events) {
                eventStore.addEvent(event);
            }
            database.delete(AnalyticsEventDatabaseHelper.AdInventoryEvent.TABLE_NAME, null, null);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
        } finally {
            database.endTransaction();
        }
    }
}
