/*
 * Binds the views of the m_list_item_news_image_right_overlay layout to typed fields. inflate
 * builds the tree and passes it to bind. bind looks up eleven children by id in a fixed order,
 * from byline to top spacing, and stops at the first one absent. Once all are found it passes
 * them, with the root, to the private constructor. The root must be a LinearLayout and is what
 * getRoot returns.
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
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;
import fi.selbenix.maggio.library.ui.view.PerfectCenterTextView;

public final class MListItemNewsImageRightOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsByline;

  @NonNull
  public final TextView mNewsDate;

  /**
   * Typed as PerfectCenterTextView, so the view under this id must be of that class, or its
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final PerfectCenterTextView mNewsDateWideNoAccess;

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

  @NonNull
  public final TextView mNewsSummary;

  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Private; bind calls it only after every lookup has returned non-null, so each child field is
   * non-null.
   */
  private MListItemNewsImageRightOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mNewsByline, @NonNull TextView mNewsDate,
      @NonNull PerfectCenterTextView mNewsDateWideNoAccess, @NonNull ImageView mNewsImage,
      @NonNull PerfectCenterTextView mNewsKicker, @NonNull FrameLayout mNewsKickerContainer,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull TextView mNewsSummary, @NonNull BalancedTextView mNewsTitle,
      @NonNull FrameLayout mNewsTopSpacing) {
    this.rootView = rootView;
    this.mNewsByline = mNewsByline;
    this.mNewsDate = mNewsDate;
    this.mNewsDateWideNoAccess = mNewsDateWideNoAccess;
    this.mNewsImage = mNewsImage;
    this.mNewsKicker = mNewsKicker;
    this.mNewsKickerContainer = mNewsKickerContainer;
    this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
    this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
    this.mNewsSummary = mNewsSummary;
    this.mNewsTitle = mNewsTitle;
    this.mNewsTopSpacing = mNewsTopSpacing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root is inflated detached, so the caller must give it layout parameters
   * when adding it elsewhere.
   */
  @NonNull
  public static MListItemNewsImageRightOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it.
   */
  @NonNull
  public static MListItemNewsImageRightOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater take layout parameters from
    // parent while leaving attachment to the step below.
    View root = inflater.inflate(R.layout.m_list_item_news_image_right_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, or the cast in the return throws ClassCastException. That
   * cast comes after all lookups, so a missing child is reported first.
   */
  @NonNull
  public static MListItemNewsImageRightOverlayBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id, which is reported below.
    int id;
    // The first absent id in this order is the one reported. For example, if the byline and date
    // are found but m_news_date_wide_no_access is not, id holds that id when the block is left,
    // and the image and later lookups never run.
    missingId: {
      id = R.id.m_news_byline;
      TextView mNewsByline = ViewBindings.findChildViewById(rootView, id);
      if (mNewsByline == null) {
        break missingId;
      }

      id = R.id.m_news_date;
      TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDate == null) {
        break missingId;
      }

      id = R.id.m_news_date_wide_no_access;
      PerfectCenterTextView mNewsDateWideNoAccess = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDateWideNoAccess == null) {
        break missingId;
      }

      id = R.id.m_news_image;
      ImageView mNewsImage = ViewBindings.findChildViewById(rootView, id);
      if (mNewsImage == null) {
        break missingId;
      }

      id = R.id.m_news_kicker;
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

      // Reached only after all eleven lookups succeed; none of the children is the root itself
      // here.
      return new MListItemNewsImageRightOverlayBinding((LinearLayout) rootView, mNewsByline,
          mNewsDate, mNewsDateWideNoAccess, mNewsImage, mNewsKicker, mNewsKickerContainer,
          mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsSummary, mNewsTitle,
          mNewsTopSpacing);
    }
    // The message gives the resource name of the failed id, which id still holds because it is set
    // before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
