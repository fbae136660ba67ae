/*
 * Binds the m_list_item_news_small_list_header layout, whose root is a FrameLayout, to its single
 * required child, mListGroupTitle. inflate creates the root detached, attaches it on request, and
 * calls bind. bind checks the one id and either builds the binding or throws NullPointerException
 * naming that id.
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

import fi.selbenix.maggio.library.standalone.R;

public final class MListItemNewsSmallListHeaderBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mListGroupTitle;

  private MListItemNewsSmallListHeaderBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mListGroupTitle) {
    this.rootView = rootView;
    this.mListGroupTitle = mListGroupTitle;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MListItemNewsSmallListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Attaching requires a non-null parent; otherwise parent.addView throws NullPointerException.
   */
  @NonNull
  public static MListItemNewsSmallListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_list_item_news_small_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MListItemNewsSmallListHeaderBinding bind(@NonNull View rootView) {
    // id tracks the last looked-up view so a missing one can be named in the exception.
    int id;
    // With a single lookup, any failure here always names m_list_group_title.
    missingId: {
      id = R.id.m_list_group_title;
      TextView mListGroupTitle = ViewBindings.findChildViewById(rootView, id);
      if (mListGroupTitle == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a header layout with another root class fails with
      // ClassCastException.
      return new MListItemNewsSmallListHeaderBinding((FrameLayout) rootView, mListGroupTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
