/*
 * Binds the m_paywall_meter_strip layout: a LinearLayout root holding a separator View, a Button
 * and a TextView. The inflate overloads build the tree and pass it to bind, which may also be
 * called directly on an existing tree. bind looks up the children in order, treats the root itself
 * as the strip field, and throws a NullPointerException naming the first missing view. The strip
 * field and getRoot therefore return the same object.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MPaywallMeterStripBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Kept as a plain View, so bind applies no cast and any view type with this id is accepted.
     */
    @NonNull
    public final View mPaywallMeterSeparator;

    /**
     * The same object as rootView; bind takes it from the root instead of from a child lookup.
     */
    @NonNull
    public final LinearLayout mPaywallMeterStrip;

    @NonNull
    public final Button mPaywallMeterStripButton;

    @NonNull
    public final TextView mPaywallMeterStripText;

    private MPaywallMeterStripBinding(@NonNull LinearLayout rootView,
            @NonNull View mPaywallMeterSeparator, @NonNull LinearLayout mPaywallMeterStrip,
            @NonNull Button mPaywallMeterStripButton, @NonNull TextView mPaywallMeterStripText) {
        this.rootView = rootView;
        this.mPaywallMeterSeparator = mPaywallMeterSeparator;
        this.mPaywallMeterStrip = mPaywallMeterStrip;
        this.mPaywallMeterStripButton = mPaywallMeterStripButton;
        this.mPaywallMeterStripText = mPaywallMeterStripText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPaywallMeterStripBinding inflate(@NonNull LayoutInflater inflater) {
        // Detached inflation: no parent, so no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MPaywallMeterStripBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because attachToRoot is false, root is the layout's own root, which bind needs. A true
        // attachToParent requires a non-null parent.
        View root = inflater.inflate(R.layout.m_paywall_meter_strip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MPaywallMeterStripBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.m_paywall_meter_separator;
            // There is no cast, so the only way this step fails is when the view is absent.
            View mPaywallMeterSeparator = ViewBindings.findChildViewById(rootView, id);
            if (mPaywallMeterSeparator == null) {
                break missingId;
            }

            // The cast comes after the separator lookup. If the separator is missing, the
            // missing-view error is thrown first. If the separator is present and the root is not
            // a LinearLayout, a ClassCastException is thrown here.
            LinearLayout mPaywallMeterStrip = (LinearLayout) rootView;

            id = R.id.m_paywall_meter_strip_button;
            Button mPaywallMeterStripButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (mPaywallMeterStripButton == null) {
                break missingId;
            }

            id = R.id.m_paywall_meter_strip_text;
            TextView mPaywallMeterStripText = (TextView) ViewBindings.findChildViewById(rootView, id);
            // Example: if the button is present but the text is missing, id is
            // m_paywall_meter_strip_text at the break, and the message names that view.
            if (mPaywallMeterStripText == null) {
                break missingId;
            }

            return new MPaywallMeterStripBinding((LinearLayout) rootView,
                    mPaywallMeterSeparator, mPaywallMeterStrip, mPaywallMeterStripButton,
                    mPaywallMeterStripText);
        }
        // Only a break reaches this line; id holds the failed lookup's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
