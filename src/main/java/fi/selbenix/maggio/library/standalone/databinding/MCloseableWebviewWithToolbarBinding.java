/*
 * Binds R.layout.m_closeable_webview_with_toolbar to an object holding its LinearLayout root, a
 * close Button and a Toolbar. bind checks the button first and then the toolbar. It returns the
 * binding only when both exist and otherwise throws NullPointerException with the id of the first
 * one missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MCloseableWebviewWithToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final Button mCloseableWebviewCloseButton;
    /**
     * Typed as the androidx.appcompat Toolbar. The view with this id must be that class or a
     * subclass, not android.widget.Toolbar, or the cast in bind throws ClassCastException.
     */
    @NonNull
    public final Toolbar mCloseableWebviewToolbar;

    private MCloseableWebviewWithToolbarBinding(@NonNull LinearLayout rootView, @NonNull Button mCloseableWebviewCloseButton,
            @NonNull Toolbar mCloseableWebviewToolbar) {
        this.rootView = rootView;
        this.mCloseableWebviewCloseButton = mCloseableWebviewCloseButton;
        this.mCloseableWebviewToolbar = mCloseableWebviewToolbar;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MCloseableWebviewWithToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MCloseableWebviewWithToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false keeps the returned view equal to the layout root,
        // which bind then casts to LinearLayout.
        View root = inflater.inflate(R.layout.m_closeable_webview_with_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MCloseableWebviewWithToolbarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_closeable_webview_close_button;
            Button mCloseableWebviewCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (mCloseableWebviewCloseButton != null) {
                id = R.id.m_closeable_webview_toolbar;
                // Reached only when the close button was found, so a missing toolbar is reported
                // only if the button lookup succeeded.
                Toolbar mCloseableWebviewToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
                if (mCloseableWebviewToolbar != null) {
                    // The root is cast after both lookups, so a missing child is reported ahead of
                    // a wrong root type.
                    return new MCloseableWebviewWithToolbarBinding((LinearLayout) rootView, mCloseableWebviewCloseButton, mCloseableWebviewToolbar);
                }
            }
            break missingId;
        }
        // With two lookups, id is either the close button id or the toolbar id, whichever lookup
        // returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
