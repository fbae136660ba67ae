/*
 * Binds the m_library_swiper_compact layout, whose root is a MenuTabNavigator, to eight typed
 * fields. Seven of the fields come from id lookups. The eighth, mTabsMenuDrawer, is the root
 * itself. The inflate overloads build the tree and call bind, which fails on the first child it
 * cannot find and otherwise returns the filled holder. getRoot and mTabsMenuDrawer hand out the
 * same object.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;
import fi.selbenix.maggio.library.ui.tabs.MenuTabNavigator;

public final class MLibrarySwiperCompactBinding implements ViewBinding {
    /**
     * Same object as mTabsMenuDrawer, typed as the root returned by getRoot.
     */
    @NonNull
    private final MenuTabNavigator rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ImageView mTabTitleImageView;

    @NonNull
    public final TextView mTabTitleView;

    /**
     * Not found by id: bind fills this with the cast root view, so it and getRoot always refer to
     * one view.
     */
    @NonNull
    public final MenuTabNavigator mTabsMenuDrawer;

    @NonNull
    public final Toolbar mTabsMenuToolbar;

    @NonNull
    public final ImageButton mTabsTocButton;

    @NonNull
    public final RecyclerView mTabsTocListView;

    @NonNull
    public final CustomViewPager mViewpager;

    private MLibrarySwiperCompactBinding(@NonNull MenuTabNavigator rootView,
            @NonNull AppBarLayout appbar, @NonNull ImageView mTabTitleImageView,
            @NonNull TextView mTabTitleView, @NonNull MenuTabNavigator mTabsMenuDrawer,
            @NonNull Toolbar mTabsMenuToolbar, @NonNull ImageButton mTabsTocButton,
            @NonNull RecyclerView mTabsTocListView, @NonNull CustomViewPager mViewpager) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.mTabTitleImageView = mTabTitleImageView;
        this.mTabTitleView = mTabTitleView;
        this.mTabsMenuDrawer = mTabsMenuDrawer;
        this.mTabsMenuToolbar = mTabsMenuToolbar;
        this.mTabsTocButton = mTabsTocButton;
        this.mTabsTocListView = mTabsTocListView;
        this.mViewpager = mViewpager;
    }

    @Override
    @NonNull
    public MenuTabNavigator getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and attachToParent false, so nothing is added to any container.
     */
    @NonNull
    public static MLibrarySwiperCompactBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflation never attaches; a true attachToParent adds the root afterwards with addView and so
     * needs a non-null parent.
     */
    @NonNull
    public static MLibrarySwiperCompactBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_library_swiper_compact, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups run in the order appbar, m_tab_title_image_view, m_tab_title_view,
     * m_tabs_menu_toolbar, m_tabs_toc_button, m_tabs_toc_list_view, m_viewpager. The id local
     * tracks the current lookup so that a break reports it.
     */
    @NonNull
    public static MLibrarySwiperCompactBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.m_tab_title_image_view;
            ImageView mTabTitleImageView = ViewBindings.findChildViewById(rootView, id);
            if (mTabTitleImageView == null) {
                break missingId;
            }

            id = R.id.m_tab_title_view;
            TextView mTabTitleView = ViewBindings.findChildViewById(rootView, id);
            if (mTabTitleView == null) {
                break missingId;
            }

            // This step neither changes id nor checks for null. If the root is not a
            // MenuTabNavigator it throws ClassCastException rather than the missing-view error,
            // and it does so before the toolbar lookup.
            MenuTabNavigator mTabsMenuDrawer = (MenuTabNavigator) rootView;

            id = R.id.m_tabs_menu_toolbar;
            Toolbar mTabsMenuToolbar = ViewBindings.findChildViewById(rootView, id);
            if (mTabsMenuToolbar == null) {
                break missingId;
            }

            id = R.id.m_tabs_toc_button;
            ImageButton mTabsTocButton = ViewBindings.findChildViewById(rootView, id);
            if (mTabsTocButton == null) {
                break missingId;
            }

            id = R.id.m_tabs_toc_list_view;
            RecyclerView mTabsTocListView = ViewBindings.findChildViewById(rootView, id);
            if (mTabsTocListView == null) {
                break missingId;
            }

            id = R.id.m_viewpager;
            CustomViewPager mViewpager = ViewBindings.findChildViewById(rootView, id);
            if (mViewpager == null) {
                break missingId;
            }

            // rootView is cast a second time for the root parameter and yields the same instance
            // already held in mTabsMenuDrawer.
            return new MLibrarySwiperCompactBinding((MenuTabNavigator) rootView, appbar,
                    mTabTitleImageView, mTabTitleView, mTabsMenuDrawer, mTabsMenuToolbar,
                    mTabsTocButton, mTabsTocListView, mViewpager);
        }
        // Example: if the three title lookups succeed but m_tabs_menu_toolbar is absent, id holds
        // the toolbar's id and the exception message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
