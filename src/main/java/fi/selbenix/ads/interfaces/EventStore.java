/*
 * Lets plugins run database work through execute, which hands the runnable the SQLiteDatabase, and
 * add single analytics events with addEvent.
 */
package fi.selbenix.ads.interfaces;

import android.database.sqlite.SQLiteDatabase;

import fi.selbenix.ads.Event;

/**
 * The analytics event database as the plugins see it. Runnables run on the store's background
 * executor.
 */
public interface EventStore {
    void execute(AsyncDatabaseRunnable runnable);

    void addEvent(Event event);

    interface AsyncDatabaseRunnable {
        void run(SQLiteDatabase database);
    }
}
