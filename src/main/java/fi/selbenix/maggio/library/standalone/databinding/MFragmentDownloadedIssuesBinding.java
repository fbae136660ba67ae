/*
 * Binds the m_fragment_downloaded_issues layout: a FrameLayout root with an empty-state TextView
 * under the framework ID android.R.id.empty, a FrameLayout wrapper and a RecyclerView grid.
 * Inflation runs through the two inflate overloads into bind, which finds each view by ID and
 * returns a holder only when every one is present. Otherwise it throws, naming the first one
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentDownloadedIssuesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FrameLayout mCardViewWrapper;

  @NonNull
  public final RecyclerView mGrid;

  private MFragmentDownloadedIssuesBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
      @NonNull FrameLayout mCardViewWrapper, @NonNull RecyclerView mGrid) {
    this.rootView = rootView;
    this.empty = empty;
    this.mCardViewWrapper = mCardViewWrapper;
    this.mGrid = mGrid;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentDownloadedIssuesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentDownloadedIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach false keeps the returned view as the new root that bind needs, while the
    // parent still yields layout parameters. The manual addView below requires a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.m_fragment_downloaded_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentDownloadedIssuesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = android.R.id.empty;
      TextView empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.m_card_view_wrapper;
      FrameLayout mCardViewWrapper = ViewBindings.findChildViewById(rootView, id);
      if (mCardViewWrapper == null) {
        break missingId;
      }

      id = R.id.m_grid;
      RecyclerView mGrid = ViewBindings.findChildViewById(rootView, id);
      if (mGrid == null) {
        break missingId;
      }

      return new MFragmentDownloadedIssuesBinding((FrameLayout) rootView, empty, mCardViewWrapper,
          mGrid);
    }
    // getResourceName turns the integer ID into its package:type/entry form, so a missing grid is
    // reported by a name ending in id/m_grid rather than by a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
