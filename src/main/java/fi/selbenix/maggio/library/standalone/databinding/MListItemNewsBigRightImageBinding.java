/*
 * Binds the m_list_item_news_big_right_image layout, whose root is a PercentRelativeLayout, to ten
 * typed children. The children include the news date, image, kicker and container, two no-access
 * indicators, summary, text container, title and top spacing. The inflate overloads build the tree
 * and call bind. bind resolves every id in a fixed order and throws on the first one it cannot
 * find. Callers use the public final fields and take the root from getRoot.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;
import fi.selbenix.maggio.library.ui.view.PerfectCenterTextView;

public final class MListItemNewsBigRightImageBinding implements ViewBinding {
    /**
     * Kept under its concrete PercentRelativeLayout type, so getRoot returns that type without a
     * cast at the call site.
     */
    @NonNull
    private final PercentRelativeLayout rootView;

    @NonNull
    public final TextView mNewsDate;

    @NonNull
    public final ImageView mNewsImage;

    @NonNull
    public final PerfectCenterTextView mNewsKicker;

    @NonNull
    public final FrameLayout mNewsKickerContainer;

    @NonNull
    public final ImageView mNewsNoAccessIndicator;

    @NonNull
    public final ImageView mNewsNoAccessIndicatorWide;

    /**
     * Declared as AppCompatTextView, so the view behind m_news_summary in this layout must be an
     * AppCompatTextView or a subclass of it.
     */
    @NonNull
    public final AppCompatTextView mNewsSummary;

    /**
     * A FrameLayout in this layout. The big-image-top binding holds the same id as a LinearLayout,
     * so code that handles both bindings must not assume one container type.
     */
    @NonNull
    public final FrameLayout mNewsTextContainer;

    @NonNull
    public final BalancedTextView mNewsTitle;

    @NonNull
    public final FrameLayout mNewsTopSpacing;

    private MListItemNewsBigRightImageBinding(@NonNull PercentRelativeLayout rootView,
            @NonNull TextView mNewsDate, @NonNull ImageView mNewsImage,
            @NonNull PerfectCenterTextView mNewsKicker,
            @NonNull FrameLayout mNewsKickerContainer, @NonNull ImageView mNewsNoAccessIndicator,
            @NonNull ImageView mNewsNoAccessIndicatorWide,
            @NonNull AppCompatTextView mNewsSummary, @NonNull FrameLayout mNewsTextContainer,
            @NonNull BalancedTextView mNewsTitle, @NonNull FrameLayout mNewsTopSpacing) {
        this.rootView = rootView;
        this.mNewsDate = mNewsDate;
        this.mNewsImage = mNewsImage;
        this.mNewsKicker = mNewsKicker;
        this.mNewsKickerContainer = mNewsKickerContainer;
        this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
        this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
        this.mNewsSummary = mNewsSummary;
        this.mNewsTextContainer = mNewsTextContainer;
        this.mNewsTitle = mNewsTitle;
        this.mNewsTopSpacing = mNewsTopSpacing;
    }

    @Override
    @NonNull
    public PercentRelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and attachToParent false.
     */
    @NonNull
    public static MListItemNewsBigRightImageBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is never attached during inflation. A true attachToParent adds it afterwards with
     * addView, which needs parent to be non-null.
     */
    @NonNull
    public static MListItemNewsBigRightImageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_list_item_news_big_right_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ten lookups run from m_news_date to m_news_top_spacing. The id local is overwritten before
     * each one, so the throw below always reports the lookup that failed.
     */
    @NonNull
    public static MListItemNewsBigRightImageBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.m_news_date;
            TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
            if (mNewsDate == null) {
                break missingId;
            }

            id = R.id.m_news_image;
            ImageView mNewsImage = ViewBindings.findChildViewById(rootView, id);
            if (mNewsImage == null) {
                break missingId;
            }

            id = R.id.m_news_kicker;
            // Like every lookup here, the result is cast to the field type. A mismatched view
            // class throws ClassCastException instead of going to the missing-view path.
            PerfectCenterTextView mNewsKicker = ViewBindings.findChildViewById(rootView, id);
            if (mNewsKicker == null) {
                break missingId;
            }

            id = R.id.m_news_kicker_container;
            FrameLayout mNewsKickerContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsKickerContainer == null) {
                break missingId;
            }

            id = R.id.m_news_no_access_indicator;
            ImageView mNewsNoAccessIndicator = ViewBindings.findChildViewById(rootView, id);
            if (mNewsNoAccessIndicator == null) {
                break missingId;
            }

            id = R.id.m_news_no_access_indicator_wide;
            ImageView mNewsNoAccessIndicatorWide = ViewBindings.findChildViewById(rootView, id);
            if (mNewsNoAccessIndicatorWide == null) {
                break missingId;
            }

            id = R.id.m_news_summary;
            AppCompatTextView mNewsSummary = ViewBindings.findChildViewById(rootView, id);
            if (mNewsSummary == null) {
                break missingId;
            }

            id = R.id.m_news_text_container;
            FrameLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
            if (mNewsTextContainer == null) {
                break missingId;
            }

            id = R.id.m_news_title;
            BalancedTextView mNewsTitle = ViewBindings.findChildViewById(rootView, id);
            if (mNewsTitle == null) {
                break missingId;
            }

            id = R.id.m_news_top_spacing;
            FrameLayout mNewsTopSpacing = ViewBindings.findChildViewById(rootView, id);
            if (mNewsTopSpacing == null) {
                break missingId;
            }

            // Reached only after all ten children are found. The root cast throws
            // ClassCastException if the root is not a PercentRelativeLayout.
            return new MListItemNewsBigRightImageBinding((PercentRelativeLayout) rootView,
                    mNewsDate, mNewsImage, mNewsKicker, mNewsKickerContainer,
                    mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsSummary,
                    mNewsTextContainer, mNewsTitle, mNewsTopSpacing);
        }
        // Example: if every lookup up to m_news_title succeeds but m_news_top_spacing is missing,
        // id still holds that id and the message ends with its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
