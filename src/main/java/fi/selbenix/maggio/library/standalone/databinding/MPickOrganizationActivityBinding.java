/*
 * Binds the m_pick_organization_activity layout: a RelativeLayout root holding a ListView and a
 * LinearLayout. The inflate overloads build the tree from the layout resource and pass it to bind,
 * which may also be called on an existing tree. bind finds the two children in order and throws a
 * NullPointerException naming the first missing one. It casts the root and builds the binding only
 * when both are found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MPickOrganizationActivityBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ListView mOrganizationsListView;

    /**
     * bind casts the view at this id to LinearLayout, so the layout must declare it as a
     * LinearLayout or a subclass.
     */
    @NonNull
    public final LinearLayout mOrganizationsProgressBar;

    private MPickOrganizationActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull ListView mOrganizationsListView,
            @NonNull LinearLayout mOrganizationsProgressBar) {
        this.rootView = rootView;
        this.mOrganizationsListView = mOrganizationsListView;
        this.mOrganizationsProgressBar = mOrganizationsProgressBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPickOrganizationActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root stays detached, with no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MPickOrganizationActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, root is the layout root that bind expects. Passing
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.m_pick_organization_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MPickOrganizationActivityBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.m_organizations_list_view;
            // The list is searched first. If both views are missing, only the list is named,
            // because the search stops at the first break.
            ListView mOrganizationsListView = (ListView) ViewBindings.findChildViewById(rootView, id);
            if (mOrganizationsListView == null) {
                break missingId;
            }

            id = R.id.m_organizations_progress_bar;
            LinearLayout mOrganizationsProgressBar = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            // A view of a different type at this id throws a ClassCastException instead of the
            // missing-view error.
            if (mOrganizationsProgressBar == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed.
            return new MPickOrganizationActivityBinding((RelativeLayout) rootView,
                    mOrganizationsListView, mOrganizationsProgressBar);
        }
        // This line runs only after a break; id names the lookup that failed.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
