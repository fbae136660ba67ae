/*
 * Binds the views of the m_list_item_news_full_width_text layout to typed fields. inflate builds
 * the tree and hands it to bind. bind looks up four children by id in turn (date, kicker, text
 * container, title) and throws, naming the first one that is missing. The root view must be a
 * FrameLayout and serves both as getRoot's result and as mNewsVisualBackground.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MListItemNewsFullWidthTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mNewsDate;

  @NonNull
  public final TextView mNewsKicker;

  @NonNull
  public final LinearLayout mNewsTextContainer;

  @NonNull
  public final TextView mNewsTitle;

  /**
   * The same object as the root view; bind sets it without a lookup.
   */
  @NonNull
  public final FrameLayout mNewsVisualBackground;

  /**
   * Only bind calls this, and only after the four lookups have all returned non-null views.
   */
  private MListItemNewsFullWidthTextBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mNewsDate, @NonNull TextView mNewsKicker,
      @NonNull LinearLayout mNewsTextContainer, @NonNull TextView mNewsTitle,
      @NonNull FrameLayout mNewsVisualBackground) {
    this.rootView = rootView;
    this.mNewsDate = mNewsDate;
    this.mNewsKicker = mNewsKicker;
    this.mNewsTextContainer = mNewsTextContainer;
    this.mNewsTitle = mNewsTitle;
    this.mNewsVisualBackground = mNewsVisualBackground;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsFullWidthTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null; the view is inflated detached and added
   * with addView afterwards.
   */
  @NonNull
  public static MListItemNewsFullWidthTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_list_item_news_full_width_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout; otherwise the casts below throw ClassCastException once all
   * lookups have succeeded.
   */
  @NonNull
  public static MListItemNewsFullWidthTextBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id, which is reported below.
    int id;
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

      id = R.id.m_news_text_container;
      LinearLayout mNewsTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTextContainer == null) {
        break missingId;
      }

      id = R.id.m_news_title;
      TextView mNewsTitle = ViewBindings.findChildViewById(rootView, id);
      if (mNewsTitle == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so this view is never reported missing.
      FrameLayout mNewsVisualBackground = (FrameLayout) rootView;

      return new MListItemNewsFullWidthTextBinding((FrameLayout) rootView, mNewsDate, mNewsKicker,
          mNewsTextContainer, mNewsTitle, mNewsVisualBackground);
    }
    // id holds the first failed lookup. For example, if the date and kicker are found but the text
    // container is not, the resource name of m_news_text_container goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
