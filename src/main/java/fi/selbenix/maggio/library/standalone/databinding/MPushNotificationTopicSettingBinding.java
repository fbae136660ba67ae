/*
 * Binds the m_push_notification_topic_setting layout: a LinearLayout root holding a description
 * TextView and a Switch. The inflate overloads build the tree and pass it to bind, which can also
 * be called directly on an existing tree. bind looks up the two children in order and throws a
 * NullPointerException naming the first one that is missing. The root is cast when the binding is
 * built.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MPushNotificationTopicSettingBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView pushNotificationTopicDescription;

    /**
     * This is the framework android.widget.Switch, so the view at this id must be that class or a
     * subclass for the cast in bind to pass.
     */
    @NonNull
    public final Switch pushNotificationTopicSwitch;

    private MPushNotificationTopicSettingBinding(@NonNull LinearLayout rootView,
            @NonNull TextView pushNotificationTopicDescription,
            @NonNull Switch pushNotificationTopicSwitch) {
        this.rootView = rootView;
        this.pushNotificationTopicDescription = pushNotificationTopicDescription;
        this.pushNotificationTopicSwitch = pushNotificationTopicSwitch;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPushNotificationTopicSettingBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: there is no parent, so the root gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MPushNotificationTopicSettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false and the view is added by hand, so root is the layout's own root.
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.m_push_notification_topic_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MPushNotificationTopicSettingBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.push_notification_topic_description;
            // The description is checked first. Example: if both views are missing, id is
            // push_notification_topic_description at the break, and only that name appears in the
            // message.
            TextView pushNotificationTopicDescription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationTopicDescription == null) {
                break missingId;
            }

            id = R.id.push_notification_topic_switch;
            // If the view at this id exists but has another type, the cast throws a
            // ClassCastException instead.
            Switch pushNotificationTopicSwitch = (Switch) ViewBindings.findChildViewById(rootView, id);
            if (pushNotificationTopicSwitch == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after both children are found.
            return new MPushNotificationTopicSettingBinding((LinearLayout) rootView,
                    pushNotificationTopicDescription, pushNotificationTopicSwitch);
        }
        // This line is reached only by a break, with id set to the failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
