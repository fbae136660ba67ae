/*
 * Binds the m_recycler_grid_item_issue layout: a FrameLayout root holding an image, an info area,
 * a loading-progress FrameLayout, a name text, a ContentLoadingProgressBar, a progress text and a
 * LinearLayout overlay. The inflate overloads build the tree and pass it to bind, which can also
 * be called on a tree the caller already has. bind takes the root itself as the card wrapper, then
 * looks up the seven children in a fixed order. It throws a NullPointerException naming the first
 * missing child, and builds the binding only when all seven are found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MRecyclerGridItemIssueBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The same object as rootView, because bind casts the root instead of looking up a child.
     */
    @NonNull
    public final FrameLayout mCardViewWrapper;

    @NonNull
    public final ImageView mImage;

    @NonNull
    public final RelativeLayout mInfoArea;

    @NonNull
    public final FrameLayout mIssueLoadingProgress;

    @NonNull
    public final TextView mName;

    /**
     * This is androidx.core's ContentLoadingProgressBar, so the view at this id must be that class
     * or a subclass.
     */
    @NonNull
    public final ContentLoadingProgressBar mProgress;

    @NonNull
    public final TextView mProgressText;

    @NonNull
    public final LinearLayout mSelectedIssueOverlay;

    private MRecyclerGridItemIssueBinding(@NonNull FrameLayout rootView,
            @NonNull FrameLayout mCardViewWrapper, @NonNull ImageView mImage,
            @NonNull RelativeLayout mInfoArea, @NonNull FrameLayout mIssueLoadingProgress,
            @NonNull TextView mName, @NonNull ContentLoadingProgressBar mProgress,
            @NonNull TextView mProgressText, @NonNull LinearLayout mSelectedIssueOverlay) {
        this.rootView = rootView;
        this.mCardViewWrapper = mCardViewWrapper;
        this.mImage = mImage;
        this.mInfoArea = mInfoArea;
        this.mIssueLoadingProgress = mIssueLoadingProgress;
        this.mName = mName;
        this.mProgress = mProgress;
        this.mProgressText = mProgressText;
        this.mSelectedIssueOverlay = mSelectedIssueOverlay;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MRecyclerGridItemIssueBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is detached, with no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MRecyclerGridItemIssueBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so that bind receives the layout's own root. If attachToParent is
        // true, parent must be non-null because addView is called on it.
        View root = inflater.inflate(R.layout.m_recycler_grid_item_issue, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MRecyclerGridItemIssueBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            // The cast runs before any id is set. A root that is not a FrameLayout fails here with
            // a ClassCastException before any child is searched.
            FrameLayout mCardViewWrapper = (FrameLayout) rootView;

            id = R.id.m_image;
            // The seven lookups run in this order and stop at the first absent view. Example: if
            // m_progress is missing, m_image through m_name are found, id is m_progress at the
            // break, m_progress_text and the overlay are never searched, and the message names
            // m_progress.
            ImageView mImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
            if (mImage == null) {
                break missingId;
            }

            id = R.id.m_info_area;
            RelativeLayout mInfoArea = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
            if (mInfoArea == null) {
                break missingId;
            }

            id = R.id.m_issue_loading_progress;
            FrameLayout mIssueLoadingProgress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mIssueLoadingProgress == null) {
                break missingId;
            }

            id = R.id.m_name;
            TextView mName = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mName == null) {
                break missingId;
            }

            id = R.id.m_progress;
            // If the view at this id is not a ContentLoadingProgressBar, this cast throws a
            // ClassCastException instead of the missing-view error.
            ContentLoadingProgressBar mProgress = (ContentLoadingProgressBar) ViewBindings.findChildViewById(rootView, id);
            if (mProgress == null) {
                break missingId;
            }

            id = R.id.m_progress_text;
            TextView mProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mProgressText == null) {
                break missingId;
            }

            id = R.id.m_selected_issue_overlay;
            LinearLayout mSelectedIssueOverlay = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (mSelectedIssueOverlay == null) {
                break missingId;
            }

            // rootView and mCardViewWrapper are passed as the same object.
            return new MRecyclerGridItemIssueBinding((FrameLayout) rootView, mCardViewWrapper,
                    mImage, mInfoArea, mIssueLoadingProgress, mName, mProgress, mProgressText,
                    mSelectedIssueOverlay);
        }
        // This line runs only after a break; id still holds the resource of the child that was not
        // found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
