/*
 * Routes incoming push messages and registration refreshes through an AppStateExecutor. For a
 * message from the push service, its data is recorded at once. Then, on the executor, its
 * notification body is shown as a long toast on the main thread, and its data is acknowledged and
 * passed to the config provider's data handler. A Bundle is rebuilt into a map of task_id plus the
 * provider's data keys and takes the same data path. Registration updates are delegated to one
 * PushNotificationRegisterer held by this manager.
 */
package fi.selbenix.maggio.library.notifications

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.collection.ArrayMap
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.common.Log
import fi.selbenix.common.utils.AndroidVersionUtils
import fi.selbenix.maggio.library.AppStateExecutor
import fi.selbenix.maggio.library.PushNotificationConfigProviderHolder
import org.json.JSONException
import org.json.JSONObject

class NotificationsManager(
    private val contextProvider: Function0<Context>,
    private val application: Application,
) {
    /**
     * processData reads the token from these preferences, where the messaging service stores it
     * under TOKEN_KEY.
     */
    private val preferences = AndroidVersionUtils.legacyPreferences(contextProvider())
    private val pushNotificationConfigProvider = PushNotificationConfigProviderHolder.pushNotificationConfigProvider
    private val registerer = PushNotificationRegisterer(contextProvider(), application)
    private val appStateExecutor = AppStateExecutor()

    private fun acknowledgeNotification(
        handler: NotificationRequestHandler,
        appId: String,
        firebaseRegistrationId: String,
        taskId: String,
    ) {
        // The acknowledgement body carries the app id, the stored token and the task id; if
        // building it fails, the error is logged and nothing is sent.
        val json = JSONObject()
        try {
            json.put("app_id", appId)
            json.put("firebase_registration_id", firebaseRegistrationId)
            json.put("task_id", taskId)
        } catch (e : JSONException) {
            Log.error(e)
            return
        }
        handler.acknowledge(json)
    }

    private fun handleNotification(data: Map<String, String>) {
        // A new data handler is created from the current context for every notification.
        val dataHandler = pushNotificationConfigProvider.createPushNotificationDataHandler(contextProvider())
        dataHandler.handleNotification(data)
    }

    private fun processData(data: Map<String, String>?) {
        if (data == null) {
            Log.warn("Wrong data in FCM message")
            return
        }
        // Without a config, the data is neither acknowledged nor handled.
        val config = pushNotificationConfigProvider.pushNotificationConfig ?: return

        val handler = NotificationRequestHandler
        val appId = config.appId
        val token = preferences.getString(RichiePushFirebaseMessagingService.TOKEN_KEY, null)
        val taskId = data["task_id"]
        // Acknowledging needs both the stored token and a task_id. When either is missing, only
        // warnings are logged, and the data is still handed on below.
        if (token != null && taskId != null) {
            acknowledgeNotification(handler, appId, token, taskId)
        } else {
            if (token == null) {
                Log.warn("No token stored available.")
            }
            if (taskId == null) {
                Log.warn("Notification id is missing from  message")
            }
        }

        handleNotification(data)
    }

    private fun processNotification(notification: RemoteMessage.Notification?) {
        val config = pushNotificationConfigProvider.pushNotificationConfig
        if (notification == null || config == null) {
            return
        }
        showNotificationToast(notification)
    }

    private fun showNotificationToast(notification: RemoteMessage.Notification) {
        // Toasts are shown from the main thread, so the work is posted to the main looper; a
        // notification with no body shows nothing.
        Handler(Looper.getMainLooper()).post(Runnable {
            notification.body?.let { notificationBody ->
                Toast.makeText(contextProvider(), notificationBody, Toast.LENGTH_LONG).show()
            }
        })
    }

    fun checkNotificationFromBundle(bundle: Bundle?): Boolean {
        // True only when the bundle exists and holds a String under task_id.
        return bundle?.getString("task_id") != null
    }

    fun processMessage(bundle: Bundle?) {
        appStateExecutor.execute {
            if (bundle != null) {
                // Only task_id and the keys the config provider lists are copied from the bundle.
                val data = ArrayMap<String, String>()
                data["task_id"] = bundle.getString("task_id")
                for (key in pushNotificationConfigProvider.getPushNotificationDataKeys()) {
                    data[key] = bundle.getString(key)
                }
                processData(data)
            }
        }
    }

    fun updateRegistration() {
        appStateExecutor.execute {
            registerer.updateRegistrationIfNeeded()
        }
    }

    fun processMessage(message: RemoteMessage) {
        // The data is recorded here, outside the executor block.
        LatestNotificationTypeHolder.receivedData(message.getData())

        appStateExecutor.execute {
            Log.info("Received push notification: $message")
            // The notification and data parts are processed independently. The toast needs a
            // notification part and a config, while the data path needs only a config.
            processNotification(message.getNotification())
            processData(message.getData())
        }
    }
}
