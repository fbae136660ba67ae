/*
 * Binds the m_fragment_n3k_list layout: a FrameLayout root whose descendants include a
 * NestedScrollView, a TouchInterceptorFrameLayout and a SwipeRefreshLayout. The inflate overloads
 * build the tree and call bind, which finds the three views by ID in the order written and returns
 * a holder only when all of them exist. Otherwise it throws, naming the first absent ID.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout;
import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentN3kListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final NestedScrollView mN3kContentScrollView;

  @NonNull
  public final TouchInterceptorFrameLayout mN3kContentView;

  @NonNull
  public final SwipeRefreshLayout mNewsListRefreshContainer;

  private MFragmentN3kListBinding(@NonNull FrameLayout rootView,
      @NonNull NestedScrollView mN3kContentScrollView,
      @NonNull TouchInterceptorFrameLayout mN3kContentView,
      @NonNull SwipeRefreshLayout mNewsListRefreshContainer) {
    this.rootView = rootView;
    this.mN3kContentScrollView = mN3kContentScrollView;
    this.mN3kContentView = mN3kContentView;
    this.mNewsListRefreshContainer = mNewsListRefreshContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentN3kListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentN3kListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false returns the new root for bind while letting a non-null parent shape its layout
    // parameters. The manual addView needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.m_fragment_n3k_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentN3kListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before searching, so breaking out leaves id on the failed view. A layout
    // without the content view breaks at the second check with id equal to
    // R.id.m_n3k_content_view, after the scroll view was already found.
    missingId: {
      id = R.id.m_n3k_content_scroll_view;
      NestedScrollView mN3kContentScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mN3kContentScrollView == null) {
        break missingId;
      }

      id = R.id.m_n3k_content_view;
      // findChildViewById is generic, so a view of another class under this ID throws
      // ClassCastException at this assignment instead of reaching the missing-view error.
      TouchInterceptorFrameLayout mN3kContentView = ViewBindings.findChildViewById(rootView, id);
      if (mN3kContentView == null) {
        break missingId;
      }

      id = R.id.m_news_list_refresh_container;
      SwipeRefreshLayout mNewsListRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsListRefreshContainer == null) {
        break missingId;
      }

      return new MFragmentN3kListBinding((FrameLayout) rootView, mN3kContentScrollView,
          mN3kContentView, mNewsListRefreshContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
