/*
 * Binds the m_photo_gallery layout: a RelativeLayout root holding a close Button, a count
 * TextView, an androidx Toolbar and a CustomViewPager. The inflate overloads create the tree from
 * the layout resource and pass it to bind, which can also be called directly on an existing tree.
 * bind searches for the four children in a fixed order and stops at the first missing one with a
 * NullPointerException naming it. The root is cast only when the binding is built.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.CustomViewPager;

public final class MPhotoGalleryBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final Button mPhotoGalleryCloseButton;

    @NonNull
    public final TextView mPhotoGalleryCountIndicator;

    /**
     * This is the androidx appcompat Toolbar, so the view at this id must be that class or a
     * subclass for the cast in bind to pass.
     */
    @NonNull
    public final Toolbar mPhotoGalleryToolbar;

    @NonNull
    public final CustomViewPager mPhotoGalleryViewPager;

    private MPhotoGalleryBinding(@NonNull RelativeLayout rootView,
            @NonNull Button mPhotoGalleryCloseButton, @NonNull TextView mPhotoGalleryCountIndicator,
            @NonNull Toolbar mPhotoGalleryToolbar,
            @NonNull CustomViewPager mPhotoGalleryViewPager) {
        this.rootView = rootView;
        this.mPhotoGalleryCloseButton = mPhotoGalleryCloseButton;
        this.mPhotoGalleryCountIndicator = mPhotoGalleryCountIndicator;
        this.mPhotoGalleryToolbar = mPhotoGalleryToolbar;
        this.mPhotoGalleryViewPager = mPhotoGalleryViewPager;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPhotoGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent and no attach leave the root detached, with no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MPhotoGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout root itself, which is what bind
        // needs. If attachToParent is true, parent must be non-null because addView is called on
        // it.
        View root = inflater.inflate(R.layout.m_photo_gallery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MPhotoGalleryBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            // The order of these lookups decides which view the error names when several are
            // missing: the earliest missing one in this sequence wins.
            id = R.id.m_photo_gallery_close_button;
            Button mPhotoGalleryCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryCloseButton == null) {
                break missingId;
            }

            id = R.id.m_photo_gallery_count_indicator;
            TextView mPhotoGalleryCountIndicator = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryCountIndicator == null) {
                break missingId;
            }

            id = R.id.m_photo_gallery_toolbar;
            Toolbar mPhotoGalleryToolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryToolbar == null) {
                break missingId;
            }

            id = R.id.m_photo_gallery_view_pager;
            // A view of another type at this id throws a ClassCastException here, not the
            // missing-view error.
            CustomViewPager mPhotoGalleryViewPager = (CustomViewPager) ViewBindings.findChildViewById(rootView, id);
            if (mPhotoGalleryViewPager == null) {
                break missingId;
            }

            // The root cast happens last, so a root of the wrong type fails only after all four
            // lookups have succeeded.
            return new MPhotoGalleryBinding((RelativeLayout) rootView, mPhotoGalleryCloseButton,
                    mPhotoGalleryCountIndicator, mPhotoGalleryToolbar, mPhotoGalleryViewPager);
        }
        // The id left from the failed lookup is turned into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
