/*
 * Binds the single title view of the m_list_item_news_feed_title_header layout, whose root must be
 * a FrameLayout. inflate builds the tree and passes it to bind, which looks up that one child by
 * id. bind throws, naming the id, if the child is absent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MListItemNewsFeedTitleHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mNewsListFeedHeaderTitle;

  private MListItemNewsFeedTitleHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mNewsListFeedHeaderTitle) {
    this.rootView = rootView;
    this.mNewsListFeedHeaderTitle = mNewsListFeedHeaderTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent the root is inflated detached and gets no layout parameters from a container.
   */
  @NonNull
  public static MListItemNewsFeedTitleHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, since addView is called on it after a detached
   * inflate.
   */
  @NonNull
  public static MListItemNewsFeedTitleHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_list_item_news_feed_title_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout, or the cast in the return throws ClassCastException. The title
   * lookup runs first, so a missing title is reported even when the root type is also wrong.
   */
  @NonNull
  public static MListItemNewsFeedTitleHeaderBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.m_news_list_feed_header_title;
      TextView mNewsListFeedHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (mNewsListFeedHeaderTitle == null) {
        break missingId;
      }

      return new MListItemNewsFeedTitleHeaderBinding((FrameLayout) rootView,
          mNewsListFeedHeaderTitle);
    }
    // Reached only when the title lookup returned null; id still holds that lookup's id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
