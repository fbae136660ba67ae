/*
 * Gives typed access to the m_fragment_push_notification_settings_ui layout, whose root
 * LinearLayout has a close Button, a master Switch, a topics description TextView and a topics
 * RecyclerView among its descendants. The inflate overloads build the tree and pass the root to
 * bind, which looks the four views up in order and returns a holder, or throws naming the first
 * missing ID. The root is exposed twice, through getRoot() and as
 * mPushNotificationSettingsUiDarkBackground.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentPushNotificationSettingsUiBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button mPushNotificationSettingsCloseButton;

  /**
   * Same object as rootView; bind assigns it from the root instead of looking it up.
   */
  @NonNull
  public final LinearLayout mPushNotificationSettingsUiDarkBackground;

  @NonNull
  public final Switch pushNotificationsUiMasterSwitch;

  @NonNull
  public final TextView pushNotificationsUiTopicsDescription;

  @NonNull
  public final RecyclerView pushNotificationsUiTopicsList;

  private MFragmentPushNotificationSettingsUiBinding(@NonNull LinearLayout rootView,
      @NonNull Button mPushNotificationSettingsCloseButton,
      @NonNull LinearLayout mPushNotificationSettingsUiDarkBackground,
      @NonNull Switch pushNotificationsUiMasterSwitch,
      @NonNull TextView pushNotificationsUiTopicsDescription,
      @NonNull RecyclerView pushNotificationsUiTopicsList) {
    this.rootView = rootView;
    this.mPushNotificationSettingsCloseButton = mPushNotificationSettingsCloseButton;
    this.mPushNotificationSettingsUiDarkBackground = mPushNotificationSettingsUiDarkBackground;
    this.pushNotificationsUiMasterSwitch = pushNotificationsUiMasterSwitch;
    this.pushNotificationsUiTopicsDescription = pushNotificationsUiTopicsDescription;
    this.pushNotificationsUiTopicsList = pushNotificationsUiTopicsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentPushNotificationSettingsUiBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentPushNotificationSettingsUiBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the new root that bind expects, and a non-null
    // parent still provides layout parameters. A true attachToParent requires such a parent for
    // the addView below.
    View root = inflater.inflate(R.layout.m_fragment_push_notification_settings_ui, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentPushNotificationSettingsUiBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each search, so a break leaves it on the failed view. If the topics
    // list were missing, id would be R.id.push_notifications_ui_topics_list and every earlier
    // field would already be resolved.
    missingId: {
      id = R.id.m_push_notification_settings_close_button;
      Button mPushNotificationSettingsCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (mPushNotificationSettingsCloseButton == null) {
        break missingId;
      }

      // The dark background is the root itself, taken by cast. A root that is not a LinearLayout
      // throws ClassCastException here, after the close button was found and before the switch is
      // searched.
      LinearLayout mPushNotificationSettingsUiDarkBackground = (LinearLayout) rootView;

      id = R.id.push_notifications_ui_master_switch;
      // Switch is the framework widget; a different widget class under this ID fails at this
      // assignment with ClassCastException.
      Switch pushNotificationsUiMasterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationsUiMasterSwitch == null) {
        break missingId;
      }

      id = R.id.push_notifications_ui_topics_description;
      TextView pushNotificationsUiTopicsDescription = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationsUiTopicsDescription == null) {
        break missingId;
      }

      id = R.id.push_notifications_ui_topics_list;
      RecyclerView pushNotificationsUiTopicsList = ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationsUiTopicsList == null) {
        break missingId;
      }

      return new MFragmentPushNotificationSettingsUiBinding((LinearLayout) rootView,
          mPushNotificationSettingsCloseButton, mPushNotificationSettingsUiDarkBackground,
          pushNotificationsUiMasterSwitch, pushNotificationsUiTopicsDescription,
          pushNotificationsUiTopicsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
