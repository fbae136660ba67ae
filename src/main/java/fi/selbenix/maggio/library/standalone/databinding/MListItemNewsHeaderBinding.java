/*
 * Binds the one title view of the m_list_item_news_header layout, under a FrameLayout root.
 * inflate creates the tree and passes it to bind. bind throws if the title id cannot be found
 * under the root.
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

public final class MListItemNewsHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mNewsListHeaderTitle;

  private MListItemNewsHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mNewsListHeaderTitle) {
    this.rootView = rootView;
    this.mNewsListHeaderTitle = mNewsListHeaderTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null, because addView is called on it after a
   * detached inflate.
   */
  @NonNull
  public static MListItemNewsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_list_item_news_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout for the cast in the return to succeed. The lookup comes first,
   * so a missing title is reported before any cast failure.
   */
  @NonNull
  public static MListItemNewsHeaderBinding bind(@NonNull View rootView) {
    // A missing child leaves the block with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.m_news_list_header_title;
      TextView mNewsListHeaderTitle = ViewBindings.findChildViewById(rootView, id);
      if (mNewsListHeaderTitle == null) {
        break missingId;
      }

      return new MListItemNewsHeaderBinding((FrameLayout) rootView, mNewsListHeaderTitle);
    }
    // Reached only when the title lookup fails; the message names the resource for that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
