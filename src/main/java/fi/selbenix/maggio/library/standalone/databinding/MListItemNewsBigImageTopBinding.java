/*
 * Binds the m_list_item_news_big_image_top layout, whose root is a CoordinatorLayout, to eleven
 * typed children. These cover date, image, kicker and its container, two no-access indicators,
 * summary, text container, title, top spacing and a visual background. The inflate overloads build
 * the tree and pass it to bind. bind requires every child and stops on the first id it cannot
 * find. The holder exposes the children as public final fields and the root through getRoot.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;
import fi.selbenix.maggio.library.ui.view.PerfectCenterTextView;

public final class MListItemNewsBigImageTopBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    /**
     * Every field below is non-null once construction finishes, because bind checks each lookup
     * before calling the constructor.
     */
    @NonNull
    public final TextView mNewsDate;

    @NonNull
    public final ImageView mNewsImage;

    @NonNull
    public final PerfectCenterTextView mNewsKicker;

    @NonNull
    public final FrameLayout mNewsKickerContainer;

    /**
     * Both mNewsNoAccessIndicator and mNewsNoAccessIndicatorWide are required children. The layout
     * must define both, even if only one is shown at a time.
     */
    @NonNull
    public final ImageView mNewsNoAccessIndicator;

    @NonNull
    public final ImageView mNewsNoAccessIndicatorWide;

    @NonNull
    public final TextView mNewsSummary;

    /**
     * Typed as LinearLayout here. The m_list_item_news_big_right_image binding uses the same id as
     * a FrameLayout, so each binding's field types only fit its own layout.
     */
    @NonNull
    public final LinearLayout mNewsTextContainer;

    @NonNull
    public final BalancedTextView mNewsTitle;

    @NonNull
    public final FrameLayout mNewsTopSpacing;

    @NonNull
    public final FrameLayout mNewsVisualBackground;

    private MListItemNewsBigImageTopBinding(@NonNull CoordinatorLayout rootView,
            @NonNull TextView mNewsDate, @NonNull ImageView mNewsImage,
            @NonNull PerfectCenterTextView mNewsKicker,
            @NonNull FrameLayout mNewsKickerContainer, @NonNull ImageView mNewsNoAccessIndicator,
            @NonNull ImageView mNewsNoAccessIndicatorWide, @NonNull TextView mNewsSummary,
            @NonNull LinearLayout mNewsTextContainer, @NonNull BalancedTextView mNewsTitle,
            @NonNull FrameLayout mNewsTopSpacing, @NonNull FrameLayout mNewsVisualBackground) {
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
        this.mNewsVisualBackground = mNewsVisualBackground;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attaching, so the root gets no layout params from a
     * container.
     */
    @NonNull
    public static MListItemNewsBigImageTopBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation always passes false for attaching and returns the root. When attachToParent is
     * true, addView attaches it and requires a non-null parent.
     */
    @NonNull
    public static MListItemNewsBigImageTopBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_list_item_news_big_image_top, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ids are checked in alphabetical order of their names, from m_news_date to
     * m_news_visual_background. Each step sets id first, so a break leaves it pointing at the
     * failed lookup.
     */
    @NonNull
    public static MListItemNewsBigImageTopBinding bind(@NonNull View rootView) {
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
            // Each lookup casts to the declared field type. A view with the right id but an
            // incompatible class fails with ClassCastException, not with the missing-view message.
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
            TextView mNewsSummary = ViewBindings.findChildViewById(rootView, id);
            if (mNewsSummary == null) {
                break missingId;
            }

            id = R.id.m_news_text_container;
            LinearLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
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

            id = R.id.m_news_visual_background;
            FrameLayout mNewsVisualBackground = ViewBindings.findChildViewById(rootView, id);
            if (mNewsVisualBackground == null) {
                break missingId;
            }

            // Reached only when all eleven lookups returned non-null. The root cast throws
            // ClassCastException if the root is not a CoordinatorLayout.
            return new MListItemNewsBigImageTopBinding((CoordinatorLayout) rootView, mNewsDate,
                    mNewsImage, mNewsKicker, mNewsKickerContainer, mNewsNoAccessIndicator,
                    mNewsNoAccessIndicatorWide, mNewsSummary, mNewsTextContainer, mNewsTitle,
                    mNewsTopSpacing, mNewsVisualBackground);
        }
        // Example: if the first six lookups succeed but m_news_summary is absent, the message
        // names m_news_summary, and the later five ids are never tried.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
