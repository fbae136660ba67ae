/*
 * Binds R.layout.m_delete_items_toolbar, a toolbar whose LinearLayout root is also exposed as
 * mDeleteItemsToolbar. It holds four buttons and two LinearLayout groups with the ids
 * m_toolbar_delete_items_edit_active and m_toolbar_delete_items_edit_inactive. The inflate
 * overloads create the tree and always finish in bind. bind resolves the six children in a fixed
 * order and returns a binding in which no field is null, or throws NullPointerException naming the
 * first id it could not find.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

/**
 * The fields are final and public, so callers read the views directly. The binding keeps no
 * listeners or state of its own beyond these references.
 */
public final class MDeleteItemsToolbarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * Same reference as rootView, since bind takes it from the root rather than searching for it.
     */
    @NonNull
    public final LinearLayout mDeleteItemsToolbar;
    @NonNull
    public final Button mToolbarDeleteItemsButton;
    @NonNull
    public final Button mToolbarDeleteItemsDeleteButton;
    @NonNull
    public final Button mToolbarDeleteItemsDoneButton;
    @NonNull
    public final LinearLayout mToolbarDeleteItemsEditActive;
    @NonNull
    public final LinearLayout mToolbarDeleteItemsEditInactive;
    @NonNull
    public final Button mToolbarDeleteItemsSelectAllButton;

    private MDeleteItemsToolbarBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mDeleteItemsToolbar,
            @NonNull Button mToolbarDeleteItemsButton, @NonNull Button mToolbarDeleteItemsDeleteButton,
            @NonNull Button mToolbarDeleteItemsDoneButton, @NonNull LinearLayout mToolbarDeleteItemsEditActive,
            @NonNull LinearLayout mToolbarDeleteItemsEditInactive, @NonNull Button mToolbarDeleteItemsSelectAllButton) {
        this.rootView = rootView;
        this.mDeleteItemsToolbar = mDeleteItemsToolbar;
        this.mToolbarDeleteItemsButton = mToolbarDeleteItemsButton;
        this.mToolbarDeleteItemsDeleteButton = mToolbarDeleteItemsDeleteButton;
        this.mToolbarDeleteItemsDoneButton = mToolbarDeleteItemsDoneButton;
        this.mToolbarDeleteItemsEditActive = mToolbarDeleteItemsEditActive;
        this.mToolbarDeleteItemsEditInactive = mToolbarDeleteItemsEditInactive;
        this.mToolbarDeleteItemsSelectAllButton = mToolbarDeleteItemsSelectAllButton;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MDeleteItemsToolbarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MDeleteItemsToolbarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false even when attaching, so inflate returns the toolbar root itself
        // and bind can cast it; the optional addView below does the attaching.
        View root = inflater.inflate(R.layout.m_delete_items_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MDeleteItemsToolbarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Cast before any lookup, so a root that is not a LinearLayout throws
            // ClassCastException before any child is checked.
            LinearLayout mDeleteItemsToolbar = (LinearLayout) rootView;
            id = R.id.m_toolbar_delete_items_button;
            // The six lookups run in field-name order: items button, delete button, done button,
            // edit-active group, edit-inactive group, select-all button. The first null ends the
            // chain.
            Button mToolbarDeleteItemsButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (mToolbarDeleteItemsButton != null) {
                id = R.id.m_toolbar_delete_items_delete_button;
                Button mToolbarDeleteItemsDeleteButton = (Button) ViewBindings.findChildViewById(rootView, id);
                if (mToolbarDeleteItemsDeleteButton != null) {
                    id = R.id.m_toolbar_delete_items_done_button;
                    Button mToolbarDeleteItemsDoneButton = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (mToolbarDeleteItemsDoneButton != null) {
                        id = R.id.m_toolbar_delete_items_edit_active;
                        // The two groups are cast to LinearLayout. A view with one of these ids
                        // but of another ViewGroup type throws ClassCastException, not the
                        // missing-view exception.
                        LinearLayout mToolbarDeleteItemsEditActive = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                        if (mToolbarDeleteItemsEditActive != null) {
                            id = R.id.m_toolbar_delete_items_edit_inactive;
                            LinearLayout mToolbarDeleteItemsEditInactive = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                            if (mToolbarDeleteItemsEditInactive != null) {
                                id = R.id.m_toolbar_delete_items_select_all_button;
                                Button mToolbarDeleteItemsSelectAllButton = (Button) ViewBindings.findChildViewById(rootView, id);
                                if (mToolbarDeleteItemsSelectAllButton != null) {
                                    // The root appears twice in the argument list, filling both
                                    // rootView and mDeleteItemsToolbar. Several Button parameters
                                    // sit side by side, so a swapped argument would compile and
                                    // bind the wrong button.
                                    return new MDeleteItemsToolbarBinding(mDeleteItemsToolbar, mDeleteItemsToolbar, mToolbarDeleteItemsButton, mToolbarDeleteItemsDeleteButton, mToolbarDeleteItemsDoneButton, mToolbarDeleteItemsEditActive, mToolbarDeleteItemsEditInactive, mToolbarDeleteItemsSelectAllButton);
                                }
                            }
                        }
                    }
                }
            }
            break missingId;
        }
        // Worked case: suppose the done button is absent but the first two buttons exist. Control
        // passes two checks, sets id to R.id.m_toolbar_delete_items_done_button, finds null and
        // breaks out. The message names that id even if later ids are missing too.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
