/*
 * Backs a push-notification settings screen by turning the configured topics and the stored
 * master-switch and per-topic flags into a ViewModel for one listener. Each user change follows
 * the same path: it is reported to analytics, written to PushNotificationSettings, and pushed to
 * NotificationsManager as a registration update. Then a freshly built ViewModel is sent to the
 * listener. Adding a listener immediately sends it the current state, so the screen never waits
 * for a first change.
 */
package fi.selbenix.maggio.library.notifications.settingsui

import fi.selbenix.maggio.library.analytics.onMasterSwitchChange
import fi.selbenix.maggio.library.analytics.onTopicDidChangeSelection
import fi.selbenix.maggio.library.notifications.NotificationsManager
import fi.selbenix.maggio.library.notifications.config.PushNotificationTopic
import fi.selbenix.maggio.library.notifications.config.PushNotificationsConfiguration

internal class PushNotificationSettingsInteractor(
    private val notificationsManager: NotificationsManager,
    private val pushSettings: PushNotificationSettings,
    private val pushNotificationConfig: PushNotificationsConfiguration
) {

    internal interface Listener {
        fun onViewModelUpdate(viewModel: ViewModel)
    }

    internal data class Topic(
        val id: String,
        val name: String,
        val description: String?,
        val checked: Boolean,
        val enabled: Boolean
    )

    internal data class ViewModel(
        val masterSwitchOn: Boolean,
        val topicsDescription: String,
        val topics: List<Topic>
    )

    /**
     * Only one listener is kept, and addListener replaces any earlier one; updates made before a
     * listener is set are not delivered.
     */
    private var listener: Listener? = null

    private fun postViewModelUpdate() {
        listener?.onViewModelUpdate(viewModel())
    }

    private fun updateRegistration() {
        notificationsManager.updateRegistration()
    }

    internal fun addListener(listener: Listener) {
        this.listener = listener
        postViewModelUpdate()
    }

    /**
     * The registration update runs after the new value is stored so that it sees the new state,
     * and the ViewModel is rebuilt last so the screen shows what was saved.
     */
    internal fun setMasterSwitchEnabled(masterSwitchEnabled: Boolean) {
        onMasterSwitchChange(masterSwitchEnabled)
        pushSettings.areUserVisiblePushNotificationsEnabled = masterSwitchEnabled
        updateRegistration()
        postViewModelUpdate()
    }

    /**
     * Same order as the master switch: record, store, re-register, then refresh the view.
     */
    internal fun setTopicEnabled(identifier: String, enabled: Boolean) {
        onTopicDidChangeSelection(identifier, enabled)
        pushSettings.setTopicEnabled(identifier, enabled)
        updateRegistration()
        postViewModelUpdate()
    }

    /**
     * Builds a new snapshot on each call from current settings rather than caching, so callers
     * always get the stored state.
     */
    fun viewModel(): ViewModel {
        val areUserVisiblePushNotificationsEnabled = pushSettings.areUserVisiblePushNotificationsEnabled
        val viewModel = ViewModel(
            masterSwitchOn = areUserVisiblePushNotificationsEnabled,
            topicsDescription = pushNotificationConfig.topicsDescription,
            topics = pushNotificationConfig.topics
                .filter { t: PushNotificationTopic -> !t.name.isNullOrEmpty() }
                .map { pushNotificationTopic: PushNotificationTopic ->
                    val topicEnabled = pushSettings.isTopicEnabled(pushNotificationTopic.id)
                    // Topics with a null or empty name were filtered out above, which is why the
                    // name can be unwrapped with !!. Each topic's enabled flag follows the master
                    // switch while checked keeps its own stored value; with the master switch off
                    // and a topic stored as on, the topic shows checked=true, enabled=false.
                    Topic(
                        pushNotificationTopic.id,
                        pushNotificationTopic.name!!,
                        pushNotificationTopic.description,
                        checked = topicEnabled,
                        enabled = areUserVisiblePushNotificationsEnabled
                    )
                }
        )
        return viewModel
    }
}
