/*
 * Binds a headline news item layout: a PercentRelativeLayout root holding a date TextView, an
 * image and a BalancedTextView title. bind finds the three children in the order date, image,
 * title, throwing on the first one that is absent, and inflate builds the layout and delegates to
 * bind, so every returned binding holds all three views.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.percentlayout.widget.PercentRelativeLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;

public final class MHeadlineNewsBinding {
    public final TextView mNewsDate;
    public final ImageView mNewsImage;
    public final BalancedTextView mNewsTitle;
    private final PercentRelativeLayout rootView;

    private MHeadlineNewsBinding(PercentRelativeLayout percentRelativeLayout, TextView textView, ImageView imageView, BalancedTextView balancedTextView) {
        this.rootView = percentRelativeLayout;
        this.mNewsDate = textView;
        this.mNewsImage = imageView;
        this.mNewsTitle = balancedTextView;
    }

    public static MHeadlineNewsBinding bind(View view) {
        // missingId follows the lookup in progress; if the date and image are found but the title
        // is not, the message names m_news_title.
        int missingId = R.id.m_news_date;
        TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.m_news_date);
        if (textView != null) {
            missingId = R.id.m_news_image;
            ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, R.id.m_news_image);
            if (imageView != null) {
                missingId = R.id.m_news_title;
                // BalancedTextView is the app's own class; the cast fails with ClassCastException
                // if m_news_title is a plain TextView in the layout.
                BalancedTextView balancedTextView = (BalancedTextView) ViewBindings.findChildViewById(view, R.id.m_news_title);
                if (balancedTextView != null) {
                    return new MHeadlineNewsBinding((PercentRelativeLayout) view, textView, imageView, balancedTextView);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public static MHeadlineNewsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MHeadlineNewsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // false is always passed so the inflated root, not the parent, is returned; attaching
        // happens by hand below and needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.m_headline_news, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    /**
     * Returns the PercentRelativeLayout-typed root; getRoot hands back the same object widened to
     * View.
     */
    public PercentRelativeLayout getRoot_2() {
        return this.rootView;
    }
}
