/*
 * Gives typed access to the views of the m_editorial_picks_group layout, whose root must be an
 * EditorialPicksGroupView that contains a GridLayout. The inflate overloads build the view tree
 * and pass its root to bind, which looks the grid up by ID and wraps root and grid in a new
 * holder. bind can also be used on a root inflated elsewhere.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.EditorialPicksGroupView;

public final class MEditorialPicksGroupBinding implements ViewBinding {
  @NonNull
  private final EditorialPicksGroupView rootView;

  @NonNull
  public final GridLayout mEditorialPicksGroupGrid;

  private MEditorialPicksGroupBinding(@NonNull EditorialPicksGroupView rootView,
      @NonNull GridLayout mEditorialPicksGroupGrid) {
    this.rootView = rootView;
    this.mEditorialPicksGroupGrid = mEditorialPicksGroupGrid;
  }

  @Override
  @NonNull
  public EditorialPicksGroupView getRoot() {
    return rootView;
  }

  @NonNull
  public static MEditorialPicksGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MEditorialPicksGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the call return the new root rather than the parent, while
    // a non-null parent still gives it matching layout parameters. Attaching then follows by hand,
    // so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.m_editorial_picks_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MEditorialPicksGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.m_editorial_picks_group_grid;
      GridLayout mEditorialPicksGroupGrid = ViewBindings.findChildViewById(rootView, id);
      if (mEditorialPicksGroupGrid == null) {
        break missingId;
      }

      return new MEditorialPicksGroupBinding((EditorialPicksGroupView) rootView,
          mEditorialPicksGroupGrid);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
