/*
 * Binds the m_recycler_grid_group_separator layout, a LinearLayout root holding one TextView,
 * either through inflate or through bind on an existing tree.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MRecyclerGridGroupSeparatorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView mGroupSeparatorText;

    private MRecyclerGridGroupSeparatorBinding(@NonNull LinearLayout rootView,
            @NonNull TextView mGroupSeparatorText) {
        this.rootView = rootView;
        this.mGroupSeparatorText = mGroupSeparatorText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MRecyclerGridGroupSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is detached, with no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MRecyclerGridGroupSeparatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes root the layout's own root for bind. A true attachToParent
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.m_recycler_grid_group_separator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MRecyclerGridGroupSeparatorBinding bind(@NonNull View rootView) {
        // With only one required view, no labeled block or id variable is needed: the id constant
        // is used directly for both the lookup and the error message.
        TextView mGroupSeparatorText = (TextView) ViewBindings.findChildViewById(rootView, R.id.m_group_separator_text);
        if (mGroupSeparatorText == null) {
            String missingId = rootView.getResources().getResourceName(R.id.m_group_separator_text);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root cast happens after the lookup, so a missing text view is reported before a
        // wrong root type is.
        return new MRecyclerGridGroupSeparatorBinding((LinearLayout) rootView, mGroupSeparatorText);
    }
}
