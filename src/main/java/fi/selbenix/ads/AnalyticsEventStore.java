/*
 * Stores analytics events in the SQLite database from AnalyticsEventDatabaseHelper, tags each
 * event with a user token, and hands them out in JSON batches for upload. Public methods meant for
 * the UI thread assert that thread and move database work to the background executor. Results and
 * listener callbacks come back through the main executor. The constructor loads the saved token or
 * asks the downloader for one. onReceivedToken saves the token and writes it into events stored
 * without one. getEvents returns a batch with its highest event number, and passing that number to
 * deleteEvents removes the batch. clearEventStore replaces the whole database file.
 */
package fi.selbenix.ads;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import fi.selbenix.ads.interfaces.EventStore;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader;
import fi.selbenix.ads.interfaces.IAnalyticsUserTokenDownloader.TokenListener;
import fi.selbenix.common.Assertions;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;
import fi.selbenix.common.utils.RichieErrorReporting;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AnalyticsEventStore implements EventStore, IAnalyticsUserTokenDownloader.TokenListener {
    /**
     * Largest number of rows one getEvents call reads, taken from the lowest event ids.
     */
    private static final int EVENT_LIMIT = 500;
    /**
     * Returned by getEvents() if there were no events.
     */
    public static final int NO_EVENTS = -1;

    /**
     * JSON key that carries the row _ID of each event; doGetEvents reads it back from the last
     * event to get the batch's highest number.
     */
    private static final String EVENT_NUMBER_KEY = "eventNumber";

    private final String mRichieAppIdentifier;
    private final AnalyticsEventDatabaseHelper mDatabaseHelper;
    /**
     * Not final because doClearEventStore replaces it with a fresh database, so code must read the
     * field each time and not keep its own copy.
     */
    private SQLiteDatabase mDatabase;

    private final Executor mMainExecutor;
    private final Executor mBackgroundExecutor;

    private final String mClientIdentifier;
    private final String mClientVersionName;
    private final String mClientVersionNumber;

    private final IAnalyticsUserTokenDownloader mUserTokenDownloader;
    /**
     * Listeners waiting for a token download. Within this class they are added and drained only in
     * code run on the main thread, and a Set notifies a listener added twice only once.
     */
    private final Set<IAnalyticsUserTokenDownloader.TokenListener> mTokenListeners = new HashSet<>();

    /**
     * Null until a token is loaded or downloaded, and null again after clearEventStore; it is
     * written only from background-thread methods.
     */
    private String mUserToken;

    /**
     * highestEventNumber is NO_EVENTS when the batch is empty. events is null when no token is
     * known or building the JSON failed.
     */
    public static class EventsResult {
        public final JSONObject events;
        public final long highestEventNumber;

        public EventsResult(JSONObject events, long highestEventNumber) {
            this.events = events;
            this.highestEventNumber = highestEventNumber;
        }
    }

    /**
     * Listener called when events have been fetched or an error has occurred.
     */
    public interface EventsResultListener {
        void onResult(@UiThread EventsResult eventsResult);
    }

    /**
     * A listener for the completion of asynchronous tasks. For example, see
     * {@link #clearEventStore(CompletionListener completionListener)}.
     */
    public interface CompletionListener {
        /**
         * The completion task has finished.
         */
        @UiThread
        void onComplete();
    }

    /**
     * Must run off the main thread because getWritableDatabase may create or upgrade the file here
     * and the saved token is queried. The store registers itself as the downloader's listener
     * before any fetch starts, so a downloaded token arrives in onReceivedToken.
     */
    public AnalyticsEventStore(Context context, Executor mainExecutor, Executor backgroundExecutor, String richieAppIdentifier, IAnalyticsUserTokenDownloader userTokenDownloader) {
        Assertions.assertNotMainThread();

        mDatabaseHelper = new AnalyticsEventDatabaseHelper(context, AnalyticsEventDatabaseHelper.getDefaultFilenameProvider(richieAppIdentifier));
        mDatabase = mDatabaseHelper.getWritableDatabase();

        mMainExecutor = mainExecutor;
        mBackgroundExecutor = backgroundExecutor;

        mRichieAppIdentifier = richieAppIdentifier;

        mUserTokenDownloader = userTokenDownloader;
        mUserTokenDownloader.setTokenListener(this);

        // Missing package information is fatal: the constructor throws, because every uploaded
        // event carries these values.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            mClientIdentifier = packageInfo.packageName;
            mClientVersionName = packageInfo.versionName;
            mClientVersionNumber = packageInfo.versionCode + "";
        } catch (Exception e) {
            Log.error("Could not get package information!");
            throw new IllegalStateException(e);
        }

        mUserToken = getUserTokenFromDatabase();
        if (mUserToken == null)
            fetchUserToken();
    }

    @UiThread
    public void addEventInBackground(@UiThread Event event) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> doAddEvent(event));
    }

    @UiThread
    public void getEvents(@UiThread EventsResultListener listener) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> doGetEvents(listener));
    }

    @UiThread
    public void getUserToken(@UiThread TokenListener listener) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> getUserTokenAsync(listener));
    }

    /**
     * Deletes every event whose id is at most the given number. For example, 511 removes rows 1 to
     * 511, which covers a batch whose highest number was 511, including rows left out of that
     * batch because their JSON couldn't be built. VACUUM then shrinks the file.
     */
    @UiThread
    public void deleteEvents(long upToAndIncluding) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> {
            int deletedCount = mDatabase.delete(AnalyticsEventDatabaseHelper.Event.TABLE_NAME,
                    AnalyticsEventDatabaseHelper.Event._ID + "<= ?",
                    new String[]{upToAndIncluding + ""}
            );
            Log.debug("Deleted row count: " + deletedCount);

            mDatabase.execSQL("VACUUM");
            Log.debug("Database cleanup done.");
        });
    }

    @WorkerThread
    private void doAddEvent(Event event) {
        addEvent(event);
    }

    @UiThread
    private static void doPostEventsResult(@UiThread EventsResultListener listener, EventsResult result) {
        listener.onResult(result);
    }

    /**
     * A known token goes straight to the listener. Otherwise the listener waits in mTokenListeners
     * until notifyTokenListeners reports success or failure.
     */
    @UiThread
    void getUserTokenOrFetch(String token, TokenListener listener) {
        if (token != null) {
            listener.onReceivedToken(token);
        } else {
            mTokenListeners.add(listener);

            // Fetching token is a Main thread-only operation.
            mUserTokenDownloader.fetchUserToken();
        }
    }

    public void closeDatabase() {
        if (mDatabase.isOpen()) {
            mDatabase.close();
        }
    }

    @WorkerThread
    @Nullable
    private String getUserToken() {
        Assertions.assertNotMainThread();
        return mUserToken;
    }

    @Override
    public void execute(EventStore.AsyncDatabaseRunnable runnable) {
        mBackgroundExecutor.execute(() -> doExecute(runnable));
    }

    @WorkerThread
    private void doExecute(AsyncDatabaseRunnable runnable) {
        runnable.run(mDatabase);
    }

    public void clearEventStore() {
        clearEventStore(null);
    }

    @UiThread
    public void clearEventStore(@UiThread CompletionListener completionListener) {
        Assertions.assertMainThread();
        mBackgroundExecutor.execute(() -> doClearEventStore(completionListener));
    }

    @Override
    public void onFailedTokenDownload() {
        // Moved to the main executor because mTokenListeners is handled only on the main thread.
        mMainExecutor.execute(this::doOnFailedTokenDownload);
    }

    @Override
    public void onReceivedToken(String token) {
        // The token is saved before listeners are told, so they see a stored token. saveUserToken
        // keeps an existing token, but listeners still receive the downloaded one.
        mBackgroundExecutor.execute(() -> {
            saveUserToken(token);
            mMainExecutor.execute(() -> notifyTokenListeners(token));
        });
    }

    @WorkerThread
    private void doClearEventStore(@Nullable CompletionListener completionListener) {
        // Clearing the token first means events added after this point are stored without a token.
        setUserToken(null);
        mDatabase = mDatabaseHelper.recreateDatabase(mDatabase);
        if (completionListener != null) {
            mMainExecutor.execute(completionListener::onComplete);
        }
    }

    @WorkerThread
    @Override
    public void addEvent(Event event) {
        // The token may still be null here; saveUserToken later fills such rows with the
        // downloaded token.
        Assertions.assertNotMainThread();

        Log.debug("Event: " + event);
        ContentValues values = new ContentValues();
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_NAME, event.nameJSON);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_PARAMETERS, event.parametersJSON);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_DATE, event.timestamp);
        values.put(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN, getUserToken());

        long id = mDatabase.insert(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, null, values);
        // insert returns -1 on failure; the event is then lost, so it is reported with its
        // contents.
        if (id == -1) {
            Map<String, String> extraInfo = new HashMap<>();
            extraInfo.put("Event", event.toString());
            RichieErrorReporting.INSTANCE.sendErrorReport("Could not add event", "Extra info", extraInfo);
        }
    }

    @WorkerThread
    private void doGetEvents(@UiThread EventsResultListener listener) {
        String userToken = getUserToken();
        // Without a token no event can be sent, so the listener gets an empty result and no rows
        // are read.
        if (userToken == null) {
            postEventsResult(new EventsResult(null, NO_EVENTS), listener);

            RichieErrorReporting.INSTANCE.sendErrorReport("No token available when attempting to collect events.");
            return;
        }

        JSONArray events = createEvents();
        JSONObject jsonObject = new JSONObject();
        long highestEventNumber = NO_EVENTS;
        try {
            // Rows come back sorted by ascending _ID, so the last element holds the highest
            // number; for rows 12 to 511 that is 511.
            if (events.length() > 0) {
                JSONObject lastEvent = events.getJSONObject(events.length() - 1);
                highestEventNumber = lastEvent.getLong(EVENT_NUMBER_KEY);
            }
            jsonObject.put("events", events);

        } catch (JSONException e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
            jsonObject = null;
            highestEventNumber = NO_EVENTS;
        }
        postEventsResult(new EventsResult(jsonObject, highestEventNumber), listener);
    }

    @WorkerThread
    private JSONArray createEvents() {
        // Reads the oldest EVENT_LIMIT rows, ordered by _ID; rows whose JSON can't be built are
        // skipped and do not count toward the result.
        Cursor cursor = mDatabase.query(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, null, null, null,
                null, null, AnalyticsEventDatabaseHelper.Event._ID, EVENT_LIMIT + "");
        JSONArray events = new JSONArray();

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                JSONObject event = getEventFromDatabase(cursor);
                if (event != null)
                    events.put(event);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return events;
    }

    private void fetchUserToken() {
        mMainExecutor.execute(mUserTokenDownloader::fetchUserToken);
    }

    @WorkerThread
    private String getUserTokenFromDatabase() {
        // Reads at most one row; saveUserToken deletes existing tokens before inserting, so the
        // table holds at most one.
        Cursor cursor = mDatabase.query(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, null, null,
                null, null, null, "1");
        String token = null;
        if (cursor.moveToFirst()) {
            token = cursor.getString(
                    cursor.getColumnIndex(AnalyticsEventDatabaseHelper.Token.COLUMN_TOKEN)
            );
        }

        cursor.close();
        return token;
    }

    @WorkerThread
    private void getUserTokenAsync(TokenListener listener) {
        // The token is read on the background thread, but the choice between answering and
        // fetching runs on the main thread, where the listener set is handled.
        String token = getUserToken();
        mMainExecutor.execute(() -> getUserTokenOrFetch(token, listener));
    }

    @WorkerThread
    private void setUserToken(String token) {
        Assertions.assertNotMainThread();
        mUserToken = token;
    }

    @WorkerThread
    private void saveUserToken(String token) {
        Assertions.assertNotMainThread();
        // A token that is already known is kept, so a second download doesn't change the token
        // stored on earlier events.
        if (getUserToken() != null) {
            // User token has already been set
            return;
        }
        // In one transaction, replaces the stored token and puts it on every event saved without
        // one. If any step throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the transaction back. The finally block still sets the in-memory token.
        mDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(AnalyticsEventDatabaseHelper.Token.COLUMN_TOKEN, token);
            mDatabase.delete(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, null);
            mDatabase.insert(AnalyticsEventDatabaseHelper.Token.TABLE_NAME, null, values);
            ContentValues contentValues = new ContentValues();
            contentValues.put(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN, token);
            int count = mDatabase.update(AnalyticsEventDatabaseHelper.Event.TABLE_NAME, contentValues, AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN + " IS NULL", null);
            Log.debug("Updated row count: " + count);
            mDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
        } finally {
            mDatabase.endTransaction();
            setUserToken(token);
        }
    }

    @WorkerThread
    private JSONObject getEventFromDatabase(Cursor cursor) {
        long eventNumber = cursor.getLong(cursor.getColumnIndex(AnalyticsEventDatabaseHelper.Event._ID));
        String nameJSON = cursor.getString(cursor.getColumnIndex(AnalyticsEventDatabaseHelper.Event.COLUMN_NAME));
        long date = cursor.getLong(cursor.getColumnIndex(AnalyticsEventDatabaseHelper.Event.COLUMN_DATE));
        String parametersJSON = cursor.getString(cursor.getColumnIndex(AnalyticsEventDatabaseHelper.Event.COLUMN_PARAMETERS));
        String token = cursor.getString(cursor.getColumnIndex(AnalyticsEventDatabaseHelper.Event.COLUMN_TOKEN));

        Assertions.assertTrue(nameJSON != null);
        // doGetEvents reads rows only once a token exists, and saveUserToken fills null tokens, so
        // rows reaching here are expected to carry one.
        Assertions.assertTrue(token != null);

        JSONObject json = new JSONObject();
        try {
            json.put("clientVersionName", mClientVersionName);
            json.put("clientVersionNumber", mClientVersionNumber);
            json.put("clientIdentifier", mClientIdentifier);
            json.put("clientTimeZoneOffset", getTimeZoneOffset());
            // Set when the batch is built, not when the event was stored; the event's own time
            // goes under "timestamp".
            json.put("clientUploadTimestamp", Helpers.getDateAsSeconds());

            json.put("richieAppIdentifier", mRichieAppIdentifier);
            json.put("richieUserToken", token);

            json.put(EVENT_NUMBER_KEY, eventNumber);

            json.put("richieSDKVersion", "202112004");
            json.put("richieSDKPlatform", "android");

            json.put("timestamp", date);
            // The stored name must parse as a JSON array and the parameters as a JSON object; a
            // parse failure returns null, which drops the row from the batch.
            json.put("name", new JSONArray(nameJSON));
            if (parametersJSON != null)
                json.put("parameters", new JSONObject(parametersJSON));
        } catch (JSONException e) {
            Log.error(e);
            RichieErrorReporting.INSTANCE.sendErrorReport(e);
            return null;
        }
        return json;
    }

    @WorkerThread
    private void postEventsResult(EventsResult result, EventsResultListener listener) {
        mMainExecutor.execute(() -> doPostEventsResult(listener, result));
    }

    @MainThread
    void doOnFailedTokenDownload() {
        notifyTokenListeners(null);
    }

    @UiThread
    private void notifyTokenListeners(@Nullable String token) {
        // A null token reports failure to each waiting listener. The set is cleared afterwards, so
        // each listener is told only once, and a later request starts a new fetch.
        for (TokenListener listener : mTokenListeners) {
            if (token != null) {
                listener.onReceivedToken(token);
            } else {
                listener.onFailedTokenDownload();
            }
        }
        mTokenListeners.clear();
    }

    @VisibleForTesting
    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }

    private static int getTimeZoneOffset() {
        // Offset from UTC in seconds at the current instant, including daylight saving time; for
        // example, UTC+2 gives 7200000 ms, which becomes 7200.
        return TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
    }

}
