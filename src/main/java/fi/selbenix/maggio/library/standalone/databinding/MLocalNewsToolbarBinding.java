/*
 * Holds typed references to the views of the m_local_news_toolbar layout: a RelativeLayout root,
 * an edit Button and a title TextView. Both inflate overloads build the view tree from the layout
 * resource and then call bind, and bind can also be called on a tree the caller already has. bind
 * looks up each required child, throws if one is absent, and only then builds the binding. The
 * top-bar container field is the root itself, so it and getRoot return the same object.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MLocalNewsToolbarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * The same object as rootView, because bind casts the root instead of searching for a child.
     */
    @NonNull
    public final RelativeLayout mArticlesTopBarContainer;

    @NonNull
    public final Button mLocalNewsEditButton;

    @NonNull
    public final TextView mLocalNewsTitle;

    private MLocalNewsToolbarBinding(@NonNull RelativeLayout rootView, @NonNull RelativeLayout mArticlesTopBarContainer, @NonNull Button mLocalNewsEditButton, @NonNull TextView mLocalNewsTitle) {
        this.rootView = rootView;
        this.mArticlesTopBarContainer = mArticlesTopBarContainer;
        this.mLocalNewsEditButton = mLocalNewsEditButton;
        this.mLocalNewsTitle = mLocalNewsTitle;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MLocalNewsToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root gets no layout params from a parent and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MLocalNewsToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false and added by hand below, so root is the layout's own
        // root and not the parent. A true attachToParent needs a non-null parent, since addView is
        // called on it.
        View root = inflater.inflate(R.layout.m_local_news_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MLocalNewsToolbarBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            // The cast runs before id is ever set, so a root that is not a RelativeLayout fails
            // here with a ClassCastException and not with the missing-view error.
            RelativeLayout mArticlesTopBarContainer = (RelativeLayout) rootView;

            id = R.id.m_local_news_edit_button;
            Button mLocalNewsEditButton = (Button) ViewBindings.findChildViewById(rootView, id);
            // Lookups stop at the first absent view. For example, if the edit button is missing,
            // id still holds m_local_news_edit_button, the title is never searched, and the
            // message names the button.
            if (mLocalNewsEditButton == null) {
                break missingId;
            }

            id = R.id.m_local_news_title;
            TextView mLocalNewsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mLocalNewsTitle == null) {
                break missingId;
            }

            return new MLocalNewsToolbarBinding((RelativeLayout) rootView, mArticlesTopBarContainer,
                    mLocalNewsEditButton, mLocalNewsTitle);
        }
        // Reached only through a break, so id names the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
