/*
 * Binds the m_issue_view layout, whose root is a LinearLayout, to six typed child views. Both
 * inflate overloads build the view tree and pass it to bind. bind finds each child by id and stops
 * at the first one it cannot find. Callers reach the children through the public final fields and
 * use getRoot for the top view.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

/**
 * The constructor is private, so bind is the only way to get an instance, and bind returns one
 * only when all six children were found.
 */
public final class MIssueViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView mImage;

    @NonNull
    public final FrameLayout mIssueLoadingProgress;

    @NonNull
    public final TextView mName;

    @NonNull
    public final ContentLoadingProgressBar mProgress;

    @NonNull
    public final TextView mProgressText;

    @NonNull
    public final LinearLayout mSelectedIssueOverlay;

    private MIssueViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView mImage,
            @NonNull FrameLayout mIssueLoadingProgress, @NonNull TextView mName,
            @NonNull ContentLoadingProgressBar mProgress, @NonNull TextView mProgressText,
            @NonNull LinearLayout mSelectedIssueOverlay) {
        this.rootView = rootView;
        this.mImage = mImage;
        this.mIssueLoadingProgress = mIssueLoadingProgress;
        this.mName = mName;
        this.mProgress = mProgress;
        this.mProgressText = mProgressText;
        this.mSelectedIssueOverlay = mSelectedIssueOverlay;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Equivalent to inflate(inflater, null, false): there is no parent, so the root gets no layout
     * params from one.
     */
    @NonNull
    public static MIssueViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes false for attaching, so the inflated root is what comes back; parent
     * only supplies layout params. When attachToParent is true, addView needs a non-null parent.
     */
    @NonNull
    public static MIssueViewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_issue_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The id local always holds the id tried last, so a break leaves it set to the first missing
     * child. The label and the later String can share the name missingId because labels have their
     * own namespace.
     */
    @NonNull
    public static MIssueViewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_image;
            ImageView mImage = ViewBindings.findChildViewById(rootView, id);
            if (mImage == null) {
                break missingId;
            }

            id = R.id.m_issue_loading_progress;
            FrameLayout mIssueLoadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (mIssueLoadingProgress == null) {
                break missingId;
            }

            id = R.id.m_name;
            TextView mName = ViewBindings.findChildViewById(rootView, id);
            if (mName == null) {
                break missingId;
            }

            id = R.id.m_progress;
            ContentLoadingProgressBar mProgress = ViewBindings.findChildViewById(rootView, id);
            if (mProgress == null) {
                break missingId;
            }

            id = R.id.m_progress_text;
            TextView mProgressText = ViewBindings.findChildViewById(rootView, id);
            if (mProgressText == null) {
                break missingId;
            }

            id = R.id.m_selected_issue_overlay;
            LinearLayout mSelectedIssueOverlay = ViewBindings.findChildViewById(rootView, id);
            if (mSelectedIssueOverlay == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a LinearLayout.
            return new MIssueViewBinding((LinearLayout) rootView, mImage, mIssueLoadingProgress, mName, mProgress, mProgressText, mSelectedIssueOverlay);
        }
        // Example: if m_image and m_issue_loading_progress are found but m_name is not, id still
        // holds m_name's id here, and the message ends with its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
