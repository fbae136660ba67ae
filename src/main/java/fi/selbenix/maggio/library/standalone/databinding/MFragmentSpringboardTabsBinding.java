/*
 * Binds the springboard tabs layout, whose LinearLayout root must contain a RecyclerView with ID
 * m_springboard_grid; inflate builds the layout and passes it to bind, which alone creates
 * instances.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import androidx.recyclerview.widget.RecyclerView;

import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentSpringboardTabsBinding {
    public final RecyclerView mSpringboardGrid;
    private final LinearLayout rootView;

    private MFragmentSpringboardTabsBinding(LinearLayout linearLayout, RecyclerView recyclerView) {
        this.rootView = linearLayout;
        this.mSpringboardGrid = recyclerView;
    }

    /**
     * With only one required child, no missingId tracking is needed; the ID in the throw is always
     * m_springboard_grid.
     */
    public static MFragmentSpringboardTabsBinding bind(View view) {
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.m_springboard_grid);
        if (recyclerView != null) {
            return new MFragmentSpringboardTabsBinding((LinearLayout) view, recyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(R.id.m_springboard_grid)));
    }

    public static MFragmentSpringboardTabsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MFragmentSpringboardTabsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // false keeps LayoutInflater returning the inflated root; the attach step below is done by
        // hand and needs a non-null viewGroup.
        View inflate = layoutInflater.inflate(R.layout.m_fragment_springboard_tabs, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public View getRoot() {
        return getRoot_2();
    }

    public LinearLayout getRoot_2() {
        return this.rootView;
    }
}
