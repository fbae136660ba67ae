/*
 * Parses JSON messages posted by page script through the WebView bridge registered under NAME. For
 * a "save_local_feed_id_list" message it copies payload.feed_id_list into a string array and hands
 * it to the listener on the main thread; any other message, or one that fails to parse, is only
 * logged.
 */
package fi.selbenix.maggio.library.localnews

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

import fi.selbenix.common.Log

import org.json.JSONException
import org.json.JSONObject

class LocalNewsEditorJavascriptInterface(private val listener: Listener) {
    interface Listener {
        fun onSaveIdList(ids: Array<String>)
    }
    companion object {
        const val NAME = "RichieAndroidPaywallJSI"
    }

    private val handler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun postMessage(json: String) {
        try {
            val root = JSONObject(json)
            val topic = root["name"]
            if ("save_local_feed_id_list" == topic) {
                val payload = root.getJSONObject("payload")
                val idListJsonArray = payload.getJSONArray("feed_id_list")
                val ids = Array(idListJsonArray.length()) { idListJsonArray.getString(it) }
                handler.post { listener.onSaveIdList(ids) }
            } else {
                Log.warn("Cannot handle JSON: $json")
            }
        } catch (e: JSONException) {
            Log.error(e)
        }
    }
}
