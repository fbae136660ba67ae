/*
 * Shows a panel that can be dismissed, with a master push switch and a list of switches, one per
 * topic. onCreate builds a PushNotificationSettingsInteractor from the notifications manager, the
 * user profile and the push configuration, then registers itself as its listener. updateViews
 * renders a view model and is called from onStart and from each onViewModelUpdate. Toggling a
 * switch calls the interactor.
 */
package fi.selbenix.maggio.library.notifications.settingsui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ctinsider.newsapp.R

import fi.selbenix.common.utils.getCompatFragmentManager
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.PushNotificationConfigProviderHolder
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.notifications.NotificationsManagerHolder
import fi.selbenix.maggio.library.ui.FragmentPresenter

internal class PushNotificationSettingsFragment :
    Fragment(),
    PushNotificationSettingsInteractor.Listener {
    /**
     * Set only when every lookup in onCreate succeeds. The view callbacks read it without a
     * check.
     */
    lateinit var interactor: PushNotificationSettingsInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If any of these lookups returns null, interactor stays unset and onStart skips
        // rendering.
        val context = context ?: return
        val notificationsManager = NotificationsManagerHolder.getNotificationsManager()
        val userProfile = UserProfile.newInstance(context) ?: return
        val pushNotificationConfig =
            PushNotificationConfigProviderHolder.getPushNotificationConfigProvider().getPushNotificationConfig() ?: return
        interactor = PushNotificationSettingsInteractor(
            notificationsManager,
            PushNotificationSettings(userProfile, pushNotificationConfig),
            pushNotificationConfig,
        )
        // Registering makes every interactor view model update re-render through
        // onViewModelUpdate.
        interactor.addListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.m_fragment_push_notification_settings_ui, container, false)
        // Returning null leaves the fragment without a view, so updateViews then returns early.
        val topicsList = rootView.findViewById<RecyclerView>(R.id.push_notifications_ui_topics_list) ?: return null
        val darkBackgroundView = rootView.findViewById<View>(R.id.m_push_notification_settings_ui_dark_background) ?: return null

        topicsList.layoutManager = object : LinearLayoutManager(context) {}
        rootView.findViewById<Switch>(R.id.push_notifications_ui_master_switch)
            .setOnCheckedChangeListener { _, checked ->
                interactor.setMasterSwitchEnabled(checked)
            }

        // Tapping the dark background closes the fragment the same way the close button does.
        darkBackgroundView.setOnClickListener { dismissFragment() }

        setupCloseButton(rootView)
        localizeViews(rootView)

        return rootView
    }

    override fun onStart() {
        super.onStart()
        // The check is needed because onCreate can return before interactor is assigned.
        if (::interactor.isInitialized) updateViews(interactor.viewModel())
    }

    override fun onViewModelUpdate(viewModel: PushNotificationSettingsInteractor.ViewModel) {
        updateViews(viewModel)
    }

    private fun dismissFragment() {
        // Without a fragment manager, the tap does nothing.
        val fragmentManager = getCompatFragmentManager() ?: return
        FragmentPresenter.closeFragment(fragmentManager, this)
    }

    private fun setupCloseButton(rootView: View) {
        rootView.findViewById<Button>(R.id.m_push_notification_settings_close_button).setOnClickListener {
            dismissFragment()
        }
    }

    private fun localizeViews(rootView: View) {
        val localeContext: LocaleContext = LocaleContextHolder.INSTANCE.localeContext
        rootView.findViewById<Switch>(R.id.push_notifications_ui_master_switch)
            .text = localeContext.getString(R.string.ui_enable_push_notifications)
    }

    /**
     * Each update replaces the whole adapter with one bound to this view model, so every row is
     * rebound.
     */
    private fun updateViews(viewModel: PushNotificationSettingsInteractor.ViewModel) {
        val rootView = view ?: return
        val masterSwitch =
            rootView.findViewById<Switch>(R.id.push_notifications_ui_master_switch) ?: return
        val topicsList =
            rootView.findViewById<RecyclerView>(R.id.push_notifications_ui_topics_list) ?: return

        // The master listener stays attached, so when masterSwitchOn differs from the shown state
        // this assignment also calls interactor.setMasterSwitchEnabled with the new value.
        masterSwitch.isChecked = viewModel.masterSwitchOn
        rootView.findViewById<TextView>(R.id.push_notifications_ui_topics_description)
            .text = viewModel.topicsDescription

        val inflater = layoutInflater
        topicsList.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount(): Int {
                return viewModel.topics.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val view =
                    inflater.inflate(R.layout.m_push_notification_topic_setting, parent, false)
                return ViewHolder(view)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val view = holder.itemView
                val topicSwitch =
                    view.findViewById<Switch>(R.id.push_notification_topic_switch) ?: return
                val topicDescription =
                    view.findViewById<TextView>(R.id.push_notification_topic_description)
                        ?: return
                // Position indexes the topics list of the view model this adapter was built with.
                val topic = viewModel.topics[position]

                topicSwitch.text = topic.name
                // enabled decides whether the user can toggle the switch, and checked is its on or
                // off state.
                topicSwitch.isEnabled = topic.enabled
                // A recycled row still holds the listener for its previous topic, so detaching it
                // keeps the isChecked assignment from reporting that topic to the interactor.
                topicSwitch.setOnCheckedChangeListener(null)
                topicSwitch.isChecked = topic.checked
                topicDescription.text = topic.description

                // Attached only after the state is set, so only user toggles reach the interactor.
                topicSwitch.setOnCheckedChangeListener { _, isChecked ->
                    interactor.setTopicEnabled(topic.id, isChecked)
                }
            }
        }
    }

    /**
     * Holds no references, so rows look up their views by id on each bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        /**
         * The arguments bundle stays empty, and the fragment reads nothing from it.
         */
        fun newInstance(): Fragment {
            val args = Bundle()
            val fragment: Fragment = PushNotificationSettingsFragment()
            fragment.setArguments(args)
            return fragment
        }
    }
}
