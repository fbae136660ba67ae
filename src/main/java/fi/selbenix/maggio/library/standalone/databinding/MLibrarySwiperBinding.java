/*
 * Binds the m_library_swiper layout, whose root is a CoordinatorLayout, to four typed children: an
 * AppBarLayout, an ImageView, a SlidingTabLayout and a CustomViewPager. The inflate overloads
 * create the tree and hand it to bind. bind checks the children in a fixed order and throws on the
 * first missing one. The result gives direct field access and returns the root through getRoot.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;
import fi.selbenix.maggio.library.ui.tabs.SlidingTabLayout;

public final class MLibrarySwiperBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ImageView mAppLogo;

    @NonNull
    public final SlidingTabLayout mSlidingTabs;

    @NonNull
    public final CustomViewPager mViewpager;

    private MLibrarySwiperBinding(@NonNull CoordinatorLayout rootView,
            @NonNull AppBarLayout appbar, @NonNull ImageView mAppLogo,
            @NonNull SlidingTabLayout mSlidingTabs, @NonNull CustomViewPager mViewpager) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.mAppLogo = mAppLogo;
        this.mSlidingTabs = mSlidingTabs;
        this.mViewpager = mViewpager;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with a null parent and no attaching, so the root has no parent layout params.
     */
    @NonNull
    public static MLibrarySwiperBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is always inflated unattached. A true attachToParent then adds it with addView, and
     * that requires parent to be non-null.
     */
    @NonNull
    public static MLibrarySwiperBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_library_swiper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Ids are tried in the order appbar, m_app_logo, m_sliding_tabs, m_viewpager. Every break
     * exits with id still set to the lookup that returned null.
     */
    @NonNull
    public static MLibrarySwiperBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.m_app_logo;
            ImageView mAppLogo = ViewBindings.findChildViewById(rootView, id);
            if (mAppLogo == null) {
                break missingId;
            }

            id = R.id.m_sliding_tabs;
            SlidingTabLayout mSlidingTabs = ViewBindings.findChildViewById(rootView, id);
            if (mSlidingTabs == null) {
                break missingId;
            }

            id = R.id.m_viewpager;
            CustomViewPager mViewpager = ViewBindings.findChildViewById(rootView, id);
            if (mViewpager == null) {
                break missingId;
            }

            // Reached only after all four lookups succeed. The cast throws ClassCastException if
            // the root is not a CoordinatorLayout.
            return new MLibrarySwiperBinding((CoordinatorLayout) rootView, appbar, mAppLogo,
                    mSlidingTabs, mViewpager);
        }
        // Example: with the app bar and logo present but no m_sliding_tabs, the message names
        // m_sliding_tabs's resource and does not mention m_viewpager.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
