/*
 * Binds the m_fragment_issues_recycler_grid layout: a FrameLayout root with an empty-state
 * TextView, a SwipeRefreshLayout and a RecyclerView grid among its descendants. Both inflate
 * overloads end in bind, which resolves the three views in the order written and builds the
 * holder. If a view cannot be found, it throws a NullPointerException naming the first one
 * missing.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentIssuesRecyclerGridBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView mEmpty;

  @NonNull
  public final SwipeRefreshLayout mIssuesRefreshContainer;

  @NonNull
  public final RecyclerView mRecyclerGrid;

  private MFragmentIssuesRecyclerGridBinding(@NonNull FrameLayout rootView,
      @NonNull TextView mEmpty, @NonNull SwipeRefreshLayout mIssuesRefreshContainer,
      @NonNull RecyclerView mRecyclerGrid) {
    this.rootView = rootView;
    this.mEmpty = mEmpty;
    this.mIssuesRefreshContainer = mIssuesRefreshContainer;
    this.mRecyclerGrid = mRecyclerGrid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentIssuesRecyclerGridBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the new root is neither attached nor given layout parameters from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentIssuesRecyclerGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_fragment_issues_recycler_grid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentIssuesRecyclerGridBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding that lookup's ID.
    // For instance, a missing refresh container leaves id as R.id.m_issues_refresh_container and
    // skips the grid lookup.
    missingId: {
      id = R.id.m_empty;
      TextView mEmpty = ViewBindings.findChildViewById(rootView, id);
      if (mEmpty == null) {
        break missingId;
      }

      id = R.id.m_issues_refresh_container;
      // The lookup is generic, so a view of another type under this ID fails with
      // ClassCastException at this assignment rather than with the missing-view error.
      SwipeRefreshLayout mIssuesRefreshContainer = ViewBindings.findChildViewById(rootView, id);
      if (mIssuesRefreshContainer == null) {
        break missingId;
      }

      id = R.id.m_recycler_grid;
      RecyclerView mRecyclerGrid = ViewBindings.findChildViewById(rootView, id);
      if (mRecyclerGrid == null) {
        break missingId;
      }

      return new MFragmentIssuesRecyclerGridBinding((FrameLayout) rootView, mEmpty,
          mIssuesRefreshContainer, mRecyclerGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
