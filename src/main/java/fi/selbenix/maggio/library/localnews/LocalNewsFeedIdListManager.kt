/*
 * Keeps the selected local feed ids as a JSON string array under one SharedPreferences key. Each
 * getIds call reads and parses that value again, with no caching.
 */
package fi.selbenix.maggio.library.localnews

import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class LocalNewsFeedIdListManager(private val preferences: SharedPreferences) {

    private val gson: Gson = Gson()

    // Read both as ids and as getIds() by the callers.
    val ids: Array<String>
        @JvmName("ids") get() = getIds()

    fun getIds(): Array<String> {
        // Before the first save the key is absent, and an empty array is returned.
        val json = preferences.getString(KEY_LOCAL_FEED_ID_LIST, null) ?: return arrayOf()
        val type = object : TypeToken<Array<String>>() {}.type
        return gson.fromJson<Array<String>>(json, type)
    }

    fun save(ids: Array<String>) {
        val json = gson.toJson(ids)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // an immediate getIds already sees the new list.
        preferences.edit().putString(KEY_LOCAL_FEED_ID_LIST, json).apply()
    }

    companion object {
        private const val KEY_LOCAL_FEED_ID_LIST = "richie.local_feed_id_list"
    }
}
