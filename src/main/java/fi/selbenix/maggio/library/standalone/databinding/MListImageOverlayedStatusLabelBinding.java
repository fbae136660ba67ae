/*
 * Binds the m_list_image_overlayed_status_label layout, a FrameLayout holding a status TextView.
 * Only the label is looked up by id. The container field is the root itself. The inflate overloads
 * build the tree and delegate to bind, which throws if the label is missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MListImageOverlayedStatusLabelBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView mNewsStatusLabel;

    /**
     * Not found by id: bind sets it to the cast root, so it is the same view getRoot returns.
     */
    @NonNull
    public final FrameLayout mNewsStatusLabelContainer;

    private MListImageOverlayedStatusLabelBinding(@NonNull FrameLayout rootView,
            @NonNull TextView mNewsStatusLabel, @NonNull FrameLayout mNewsStatusLabelContainer) {
        this.rootView = rootView;
        this.mNewsStatusLabel = mNewsStatusLabel;
        this.mNewsStatusLabelContainer = mNewsStatusLabelContainer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching.
     */
    @NonNull
    public static MListImageOverlayedStatusLabelBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is inflated unattached and added by addView only when attachToParent is true, which
     * then needs a non-null parent.
     */
    @NonNull
    public static MListImageOverlayedStatusLabelBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_list_image_overlayed_status_label, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * m_news_status_label is the only id this method reads. A missing label is therefore the only
     * case that reaches the throw.
     */
    @NonNull
    public static MListImageOverlayedStatusLabelBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_news_status_label;
            TextView mNewsStatusLabel = ViewBindings.findChildViewById(rootView, id);
            if (mNewsStatusLabel == null) {
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a FrameLayout. The same cast
            // is repeated for the root argument below.
            FrameLayout mNewsStatusLabelContainer = (FrameLayout) rootView;

            return new MListImageOverlayedStatusLabelBinding((FrameLayout) rootView,
                    mNewsStatusLabel, mNewsStatusLabelContainer);
        }
        // The label's id is the only value id can hold here, so the message always names
        // m_news_status_label.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
