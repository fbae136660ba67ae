/*
 * Binds the m_list_item_news_image_top_overlay layout to twelve typed, final view fields. inflate
 * builds the root detached from its parent, optionally attaches it, and hands it to bind. bind
 * resolves every required child by id in declaration order before calling the private constructor.
 * The kicker and the wide no-access date are PerfectCenterTextView instances and the title is a
 * BalancedTextView, so the layout must declare those classes under the matching ids. A missing id
 * aborts binding with a NullPointerException that names the first absent view.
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

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.BalancedTextView;
import fi.selbenix.maggio.library.ui.view.PerfectCenterTextView;

public final class MListItemNewsImageTopOverlayBinding {
  /**
   * Returned unchanged by getRoot; bind requires this root to be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsByline;

  @NonNull
  public final TextView mNewsDate;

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
  public final LinearLayout mNewsTextContainer;

  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Reached only through bind once all twelve children are known to be non-null, so no field can
   * hold null.
   */
  private MListItemNewsImageTopOverlayBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mNewsByline, @NonNull TextView mNewsDate,
      @NonNull PerfectCenterTextView mNewsDateWideNoAccess, @NonNull ImageView mNewsImage,
      @NonNull PerfectCenterTextView mNewsKicker, @NonNull FrameLayout mNewsKickerContainer,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull TextView mNewsSummary, @NonNull LinearLayout mNewsTextContainer,
      @NonNull BalancedTextView mNewsTitle, @NonNull FrameLayout mNewsTopSpacing) {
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
    this.mNewsTextContainer = mNewsTextContainer;
    this.mNewsTitle = mNewsTitle;
    this.mNewsTopSpacing = mNewsTopSpacing;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false); the returned root has no parent and no
   * parent-derived layout params.
   */
  @NonNull
  public static MListItemNewsImageTopOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at parent.addView with NullPointerException, so
   * callers that attach must pass a parent.
   */
  @NonNull
  public static MListItemNewsImageTopOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always deferred here so that bind receives the inflated root rather than the
    // parent that inflate would return when attaching.
    View root = inflater.inflate(R.layout.m_list_item_news_image_top_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup result is cast to the declared local type, so a view of the wrong class under one
   * of these ids fails with ClassCastException rather than the NullPointerException used for
   * absent ids.
   */
  @NonNull
  public static MListItemNewsImageTopOverlayBinding bind(@NonNull View rootView) {
    // id tracks the last looked-up view so a missing one can be named in the exception.
    int id;
    // A null from any lookup breaks out of this labeled block, skipping the constructor; id still
    // holds the failed lookup's id. Example: if m_news_kicker exists but m_news_kicker_container
    // does not, five lookups pass and the error names m_news_kicker_container.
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

      // Runs only after all twelve lookups have succeeded; the root cast here assumes the layout's
      // top element is a LinearLayout.
      return new MListItemNewsImageTopOverlayBinding((LinearLayout) rootView, mNewsByline,
          mNewsDate, mNewsDateWideNoAccess, mNewsImage, mNewsKicker, mNewsKickerContainer,
          mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsSummary, mNewsTextContainer,
          mNewsTitle, mNewsTopSpacing);
    }
    // Converts the id held at the break into its resource name, so the message identifies the view
    // by name instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
