/*
 * Binds the m_fragment_news_list layout: a FrameLayout root with a RecyclerView grid and a
 * SwipeRefreshLayout among its descendants. Both inflate overloads route the new root into bind,
 * which checks the grid first and the refresh container second. It either returns a holder with
 * both or throws for the first one that is missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentNewsListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView mNewsGrid;

  @NonNull
  public final SwipeRefreshLayout mNewsListRefreshContainer;

  private MFragmentNewsListBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView mNewsGrid, @NonNull SwipeRefreshLayout mNewsListRefreshContainer) {
    this.rootView = rootView;
    this.mNewsGrid = mNewsGrid;
    this.mNewsListRefreshContainer = mNewsListRefreshContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentNewsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentNewsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the return value as the layout's own root, which bind
    // requires. Because attaching is then done by hand, a true attachToParent also needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.m_fragment_news_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentNewsListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.m_news_grid;
      RecyclerView mNewsGrid = ViewBindings.findChildViewById(rootView, id);
      if (mNewsGrid == null) {
        break missingId;
      }

      id = R.id.m_news_list_refresh_container;
      SwipeRefreshLayout mNewsListRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (mNewsListRefreshContainer == null) {
        break missingId;
      }

      // The FrameLayout cast runs only after both lookups succeed, so a root of another type
      // throws ClassCastException, not the missing-view NullPointerException.
      return new MFragmentNewsListBinding((FrameLayout) rootView, mNewsGrid,
          mNewsListRefreshContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
