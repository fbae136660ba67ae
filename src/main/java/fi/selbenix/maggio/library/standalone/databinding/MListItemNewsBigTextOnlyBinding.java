/*
 * Binds the views of the m_list_item_news_big_text_only layout to typed fields, so callers can
 * reach them without their own id lookups. Callers either use inflate, which builds the view tree
 * and passes it to bind, or call bind directly on a tree they already hold. bind looks up each
 * required child by id and stops at the first one it cannot find. If it finds them all, it hands
 * every view to the private constructor. The object only holds references to those views, each set
 * once, and getRoot returns the top of the tree.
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

public final class MListItemNewsBigTextOnlyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsDate;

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

  /**
   * Not a separate child: bind stores the root view here, so this is the same object that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout mNewsTextContainer;

  @NonNull
  public final TextView mNewsTextStatusLabel;

  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Private, so bind is the only way to get an instance, and it calls this only after every lookup
   * has succeeded; the constructor itself checks nothing.
   */
  private MListItemNewsBigTextOnlyBinding(@NonNull LinearLayout rootView, @NonNull TextView mNewsDate,
      @NonNull PerfectCenterTextView mNewsKicker, @NonNull FrameLayout mNewsKickerContainer,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull TextView mNewsSummary, @NonNull LinearLayout mNewsTextContainer,
      @NonNull TextView mNewsTextStatusLabel, @NonNull BalancedTextView mNewsTitle,
      @NonNull FrameLayout mNewsTopSpacing) {
    this.rootView = rootView;
    this.mNewsDate = mNewsDate;
    this.mNewsKicker = mNewsKicker;
    this.mNewsKickerContainer = mNewsKickerContainer;
    this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
    this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
    this.mNewsSummary = mNewsSummary;
    this.mNewsTextContainer = mNewsTextContainer;
    this.mNewsTextStatusLabel = mNewsTextStatusLabel;
    this.mNewsTitle = mNewsTitle;
    this.mNewsTopSpacing = mNewsTopSpacing;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passing a null parent means the root's layout attributes get no container to resolve against,
   * so the caller must supply layout parameters when adding the view.
   */
  @NonNull
  public static MListItemNewsBigTextOnlyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it.
   */
  @NonNull
  public static MListItemNewsBigTextOnlyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated with parent but without attaching it, so parent only supplies layout
    // parameters; the view is attached by the explicit addView below, and only when asked.
    View root = inflater.inflate(R.layout.m_list_item_news_big_text_only, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, or the casts below throw ClassCastException. A view of the
   * wrong type under a looked-up id fails the same way at its assignment.
   */
  @NonNull
  public static MListItemNewsBigTextOnlyBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id, which is reported below.
    int id;
    // Lookups run in a fixed order, so when several ids are absent only the first in this sequence
    // is reported. For example, if the date view is found but the kicker is not, id still holds
    // R.id.m_news_kicker when the block is left.
    missingId: {
      id = R.id.m_news_date;
      TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDate == null) {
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

      // No lookup and no null check: the root itself is taken as the text container, so this field
      // can never be the reported missing view.
      LinearLayout mNewsTextContainer = (LinearLayout) rootView;

      id = R.id.m_news_text_status_label;
      TextView mNewsTextStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTextStatusLabel == null) {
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

      return new MListItemNewsBigTextOnlyBinding((LinearLayout) rootView, mNewsDate, mNewsKicker,
          mNewsKickerContainer, mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsSummary,
          mNewsTextContainer, mNewsTextStatusLabel, mNewsTitle, mNewsTopSpacing);
    }
    // getResourceName turns the numeric id into its resource name for the message. The name always
    // matches the failed lookup, because id is assigned before each lookup.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any required view therefore fails here, when it is bound, rather than later
    // when a field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
