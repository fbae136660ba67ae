/*
 * Binds the m_list_item_news_small_list layout to typed fields. Six children are looked up by id
 * under the root, while mNewsVisualBackground is not looked up at all and is the root itself.
 * inflate creates the root detached, attaches it only on request, and passes it to bind. bind
 * either builds the binding or throws NullPointerException naming the first required id it could
 * not find.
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

public final class MListItemNewsSmallListBinding {
  /**
   * Also exposed as mNewsVisualBackground: both fields hold the same LinearLayout object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mNewsDate;

  @NonNull
  public final TextView mNewsKicker;

  @NonNull
  public final ImageView mNewsNoAccessIndicator;

  @NonNull
  public final ImageView mNewsNoAccessIndicatorWide;

  @NonNull
  public final BalancedTextView mNewsTitle;

  @NonNull
  public final FrameLayout mNewsTopSpacing;

  /**
   * Holds the same object as rootView, so changes made through this field, such as to padding or
   * background, apply to the whole item.
   */
  @NonNull
  public final LinearLayout mNewsVisualBackground;

  /**
   * Only bind calls this, after checking every looked-up child; the last argument is always the
   * root itself.
   */
  private MListItemNewsSmallListBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mNewsDate, @NonNull TextView mNewsKicker,
      @NonNull ImageView mNewsNoAccessIndicator, @NonNull ImageView mNewsNoAccessIndicatorWide,
      @NonNull BalancedTextView mNewsTitle, @NonNull FrameLayout mNewsTopSpacing,
      @NonNull LinearLayout mNewsVisualBackground) {
    this.rootView = rootView;
    this.mNewsDate = mNewsDate;
    this.mNewsKicker = mNewsKicker;
    this.mNewsNoAccessIndicator = mNewsNoAccessIndicator;
    this.mNewsNoAccessIndicatorWide = mNewsNoAccessIndicatorWide;
    this.mNewsTitle = mNewsTitle;
    this.mNewsTopSpacing = mNewsTopSpacing;
    this.mNewsVisualBackground = mNewsVisualBackground;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsSmallListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or parent.addView throws
   * NullPointerException.
   */
  @NonNull
  public static MListItemNewsSmallListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachRoot false keeps the returned value equal to the inflated root, which bind
    // requires, while a non-null parent still supplies its layout params.
    View root = inflater.inflate(R.layout.m_list_item_news_small_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Only six ids can trigger the missing-view error; the visual background cannot be missing
   * because it is the root.
   */
  @NonNull
  public static MListItemNewsSmallListBinding bind(@NonNull View rootView) {
    // id tracks the last looked-up view so a missing one can be named in the exception.
    int id;
    // A null lookup breaks out of this block with id set to that view's id. Example: if only
    // m_news_title is absent, the date, kicker and both indicator lookups succeed first, and the
    // message names m_news_title.
    missingId: {
      id = R.id.m_news_date;
      TextView mNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (mNewsDate == null) {
        break missingId;
      }

      id = R.id.m_news_kicker;
      TextView mNewsKicker = ViewBindings.findChildViewById(rootView, id);
      if (mNewsKicker == null) {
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

      // Taken from the root rather than looked up, so the root must be a LinearLayout or this cast
      // throws ClassCastException.
      LinearLayout mNewsVisualBackground = (LinearLayout) rootView;

      return new MListItemNewsSmallListBinding((LinearLayout) rootView, mNewsDate, mNewsKicker,
          mNewsNoAccessIndicator, mNewsNoAccessIndicatorWide, mNewsTitle, mNewsTopSpacing,
          mNewsVisualBackground);
    }
    // Runs only after a break, when id is the one lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
