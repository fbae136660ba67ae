/*
 * Binds a toolbar layout whose RelativeLayout root also serves as mTopScrollBar. inflate builds
 * the tree from R.layout.m_toolbar_with_scroll_indicator and hands it to bind. bind looks up four
 * children in a fixed order and returns the binding, or throws NullPointerException naming the
 * first absent id. The scroll indicator and its background are typed as plain View, so the layout
 * may use any view class for them.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MToolbarWithScrollIndicatorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout mExtraContentContainer;

  /**
   * Plain View type: bind accepts any view class under m_scroll_indicator, and callers get only
   * View methods unless they cast.
   */
  @NonNull
  public final View mScrollIndicator;

  @NonNull
  public final View mScrollIndicatorBackground;

  /**
   * Same object as getRoot(); bind takes it from the root rather than finding it by id.
   */
  @NonNull
  public final RelativeLayout mTopScrollBar;

  @NonNull
  public final FrameLayout mTopScrollBarContent;

  private MToolbarWithScrollIndicatorBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout mExtraContentContainer, @NonNull View mScrollIndicator,
      @NonNull View mScrollIndicatorBackground, @NonNull RelativeLayout mTopScrollBar,
      @NonNull FrameLayout mTopScrollBarContent) {
    this.rootView = rootView;
    this.mExtraContentContainer = mExtraContentContainer;
    this.mScrollIndicator = mScrollIndicator;
    this.mScrollIndicatorBackground = mScrollIndicatorBackground;
    this.mTopScrollBar = mTopScrollBar;
    this.mTopScrollBarContent = mTopScrollBarContent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MToolbarWithScrollIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached and its root's XML layout params are not resolved.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MToolbarWithScrollIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attaching happens separately when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.m_toolbar_with_scroll_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MToolbarWithScrollIndicatorBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; its id is reported after the block.
    int id;
    missingId: {
      id = R.id.m_extra_content_container;
      FrameLayout mExtraContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (mExtraContentContainer == null) {
        break missingId;
      }

      id = R.id.m_scroll_indicator;
      View mScrollIndicator = ViewBindings.findChildViewById(rootView, id);
      if (mScrollIndicator == null) {
        break missingId;
      }

      id = R.id.m_scroll_indicator_background;
      View mScrollIndicatorBackground = ViewBindings.findChildViewById(rootView, id);
      if (mScrollIndicatorBackground == null) {
        break missingId;
      }

      // Taken after three lookups. If rootView is not a RelativeLayout, a missing earlier child is
      // reported first; otherwise this cast throws ClassCastException.
      RelativeLayout mTopScrollBar = (RelativeLayout) rootView;

      // Last lookup; if only this fails, the message names m_top_scroll_bar_content.
      id = R.id.m_top_scroll_bar_content;
      FrameLayout mTopScrollBarContent = ViewBindings.findChildViewById(rootView, id);
      if (mTopScrollBarContent == null) {
        break missingId;
      }

      return new MToolbarWithScrollIndicatorBinding((RelativeLayout) rootView,
          mExtraContentContainer, mScrollIndicator, mScrollIndicatorBackground, mTopScrollBar,
          mTopScrollBarContent);
    }
    // The id left from the failed step is turned into its resource name; no binding is returned on
    // this path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
