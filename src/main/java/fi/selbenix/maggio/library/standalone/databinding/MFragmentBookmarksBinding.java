/*
 * Gives typed access to the m_fragment_bookmarks layout: a FrameLayout root with an empty-state
 * TextView, a FrameLayout wrapper and a RecyclerView grid among its descendants. The inflate
 * overloads build the tree and hand its root to bind, which resolves the three views in a fixed
 * order and either returns a holder with all of them or throws. The empty view uses the framework
 * ID android.R.id.empty rather than one of the app's IDs.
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

public final class MFragmentBookmarksBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView empty;

  @NonNull
  public final FrameLayout mCardViewWrapper;

  @NonNull
  public final RecyclerView mGrid;

  private MFragmentBookmarksBinding(@NonNull FrameLayout rootView, @NonNull TextView empty,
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
  public static MFragmentBookmarksBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentBookmarksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.m_fragment_bookmarks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentBookmarksBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before every lookup, so a break leaves it naming the first view not found. For
    // example, a layout without the wrapper breaks at the second check with id equal to
    // R.id.m_card_view_wrapper, and the grid is never searched.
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

      // The root cast comes only after all three lookups succeed, so a root that is not a
      // FrameLayout throws ClassCastException instead of the missing-view error.
      return new MFragmentBookmarksBinding((FrameLayout) rootView, empty, mCardViewWrapper, mGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
