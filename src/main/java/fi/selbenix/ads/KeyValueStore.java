/*
 * A string key-value cache in which each entry carries a maximum age. It is kept in a memory map
 * and mirrored to a single JSON file. The constructor loads the file on the calling thread,
 * ignores the whole file if any entry is malformed, and drops expired entries. Every mutation
 * serializes the full map on the calling thread, then writes it to disk on the given executor.
 * Expiry compares the injected Clock with each entry's creation date; it is checked at load time
 * and lazily in get.
 */
package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.Clock;
import fi.selbenix.ads.interfaces.ReadWriteKeyValueStore;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.Log;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyValueStore implements ReadWriteKeyValueStore {

    /**
     * 6 × 30 × 24 × 60 × 60 × 1000 = 15,552,000,000 ms (180 days). The long literals keep the
     * product from overflowing int, whose maximum is about 2.1 billion.
     */
    private static final long SIX_MONTHS_MILLISECONDS = 6L * 30L * 24L * 60L * 60L * 1000L;

    private final Map<String, Entry> mEntries = new HashMap<>();
    private final File mEntriesFile;
    private final Executor mExecutor;
    private final Clock mClock;

    public KeyValueStore(File entriesFile, Executor executor, Clock clock) {
        mEntriesFile = entriesFile;
        mExecutor = executor;
        mClock = clock;
        // Disk is read synchronously here, so construction blocks until the file is parsed.
        readPersistedValues();
    }

    private Map<String, Entry> getPrunedEntries(Map<String, Entry> allEntries) {
        Map<String, Entry> prunedEntries = new HashMap<>();

        for (String key : allEntries.keySet()) {
            Entry entry = allEntries.get(key);
            if (!isEntryValid(entry)) {
                continue;
            }

            prunedEntries.put(key, entry);
        }

        return prunedEntries;
    }

    /**
     * All or nothing: one entry that is not a valid object makes this return an empty map, so no
     * entry from the file is loaded.
     */
    private static Map<String, Entry> getValidatedEntries(JSONObject jsonEntries) {
        Map<String, Entry> entries = new HashMap<>();

        for (Iterator<String> it = jsonEntries.keys(); it.hasNext();) {
            String key = it.next();

            Entry entry;
            try {
                JSONObject jsonEntry = jsonEntries.getJSONObject(key);
                entry = new Entry(jsonEntry);
            } catch (JSONException e) {
                Log.error(e);
                entries.clear();
                return entries;
            }

            entries.put(key, entry);
        }

        return entries;
    }

    private boolean isEntryValid(Entry entry) {
        // Example: created at 1000 ms with a max age of 500 ms, the entry is still valid at 1500
        // because 500 <= 500, and expires at 1501.
        long millisecondsFromCreation = mClock.getCurrentDate().getTime() - entry.getCreationDate().getTime();
        return millisecondsFromCreation <= entry.getMaxAge();
    }

    private void persistValues() {
        // Serializing here takes a snapshot, so later map changes do not alter the string the
        // executor writes.
        final JSONObject jsonObject = new JSONObject();
        for (String key : mEntries.keySet()) {
            final Entry entry = mEntries.get(key);
            try {
                jsonObject.put(key, entry.getJsonObject());
            } catch (JSONException e) {
                Log.error(e);
                return;
            }
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Helpers.saveStringToDisk(mEntriesFile, jsonObject.toString());
            }
        });
    }

    private void readPersistedValues() {
        final JSONObject jsonObject = Helpers.loadJsonObject(mEntriesFile);
        // A null result leaves the map empty.
        if (jsonObject == null) {
            return;
        }

        Map<String, Entry> allEntries = getValidatedEntries(jsonObject);
        Map<String, Entry> prunedEntries = getPrunedEntries(allEntries);

        mEntries.clear();
        mEntries.putAll(prunedEntries);
    }

    public void clear() {
        mEntries.clear();
        persistValues();
    }

    @Override
    public String get(String key) {
        Entry entry = mEntries.get(key);
        if (entry == null) {
            return null;
        }

        // An expired entry is removed and the change persisted on first access, not in the
        // background.
        if (!isEntryValid(entry)) {
            mEntries.remove(key);
            persistValues();
            return null;
        }

        return entry.getValue();
    }

    /**
     * The default age is 15,552,000 seconds, which the three-argument set multiplies back into
     * 15,552,000,000 ms.
     */
    @Override
    public void set(String key, String value) {
        set(key, value, ((double) SIX_MONTHS_MILLISECONDS) / 1000);
    }

    @Override
    public void set(String key, String value, double maxAgeInSeconds) {
        if (value != null) {
            // The cast truncates the milliseconds, so 1.5 s becomes 1500 ms and 0.0004 s becomes 0
            // ms.
            Entry entry = new Entry(value, mClock.getCurrentDate(), (long)(maxAgeInSeconds * 1000));
            mEntries.put(key, entry);
        } else {
            // A null value deletes the key instead of storing null.
            mEntries.remove(key);
        }

        persistValues();
    }

    public static class Entry {
        public static final String VALUE_KEY = "value";
        public static final String CREATION_DATE_KEY = "creation_date";
        public static final String MAX_AGE_KEY = "max_age";

        private final Date mCreationDate;
        private final long mMaxAge;
        private final String mValue;

        public Entry(
                String value,
                Date creationDate,
                long maxAgeInMilliseconds
        ) {
            mValue = value;
            mCreationDate = creationDate;
            mMaxAge = maxAgeInMilliseconds;
        }

        public Date getCreationDate() {
            return mCreationDate;
        }

        public long getMaxAge() {
            return mMaxAge;
        }

        public String getValue() {
            return mValue;
        }

        public Entry(JSONObject object) throws JSONException {
            mValue = object.getString(VALUE_KEY);

            if (object.has("date")) {
                // Older entries only stored a date; they get the default max age
                mCreationDate = new Date(object.getLong("date"));
                mMaxAge = SIX_MONTHS_MILLISECONDS;
            } else {
                // Current format: a missing creation_date or max_age throws JSONException, which
                // makes getValidatedEntries discard the whole file.
                mCreationDate = new Date(object.getLong(CREATION_DATE_KEY));
                mMaxAge = object.getLong(MAX_AGE_KEY);
            }
        }

        /**
         * Always writes the current keys, so a legacy "date" entry is rewritten in the new format
         * on the next persist.
         */
        public JSONObject getJsonObject() {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(VALUE_KEY, mValue);
                jsonObject.put(CREATION_DATE_KEY, mCreationDate.getTime());
                jsonObject.put(MAX_AGE_KEY, mMaxAge);

                return jsonObject;
            } catch (JSONException e) {
                Log.error(e);
                return null;
            }
        }
    }
}
