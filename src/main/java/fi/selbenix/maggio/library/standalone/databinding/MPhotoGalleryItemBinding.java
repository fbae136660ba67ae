/*
 * Binds the m_photo_gallery_item layout: a RelativeLayout root holding a PhotoView, a caption
 * TextView and the FrameLayout around the caption. The inflate overloads build the tree and pass
 * it to bind, which can also be called on a tree the caller already has. bind finds the three
 * children in order and throws a NullPointerException naming the first one that is missing. It
 * builds the binding only after all three are found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import uk.co.senab.photoview.PhotoView;

public final class MPhotoGalleryItemBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * A PhotoView from the uk.co.senab.photoview library. The layout must place that class or a
     * subclass at this id for the cast in bind to pass.
     */
    @NonNull
    public final PhotoView mGalleryPhoto;

    @NonNull
    public final TextView mGalleryPhotoCaption;

    @NonNull
    public final FrameLayout mGalleryPhotoCaptionContainer;

    private MPhotoGalleryItemBinding(@NonNull RelativeLayout rootView,
            @NonNull PhotoView mGalleryPhoto, @NonNull TextView mGalleryPhotoCaption,
            @NonNull FrameLayout mGalleryPhotoCaptionContainer) {
        this.rootView = rootView;
        this.mGalleryPhoto = mGalleryPhoto;
        this.mGalleryPhotoCaption = mGalleryPhotoCaption;
        this.mGalleryPhotoCaptionContainer = mGalleryPhotoCaptionContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MPhotoGalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent: the root is detached and gets no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MPhotoGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false and the view is added by hand, so bind gets the layout's own root.
        // A true attachToParent needs a non-null parent.
        View root = inflater.inflate(R.layout.m_photo_gallery_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MPhotoGalleryItemBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.m_gallery_photo;
            // The photo is looked up first, so if it is missing, the message names it even when
            // the caption views are absent as well.
            PhotoView mGalleryPhoto = (PhotoView) ViewBindings.findChildViewById(rootView, id);
            if (mGalleryPhoto == null) {
                break missingId;
            }

            id = R.id.m_gallery_photo_caption;
            TextView mGalleryPhotoCaption = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (mGalleryPhotoCaption == null) {
                break missingId;
            }

            id = R.id.m_gallery_photo_caption_container;
            FrameLayout mGalleryPhotoCaptionContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            // Example: if only the caption container is missing, id is
            // m_gallery_photo_caption_container at the break, and the message names it.
            if (mGalleryPhotoCaptionContainer == null) {
                break missingId;
            }

            // The root is cast only here, after all lookups have succeeded.
            return new MPhotoGalleryItemBinding((RelativeLayout) rootView, mGalleryPhoto,
                    mGalleryPhotoCaption, mGalleryPhotoCaptionContainer);
        }
        // This line runs only after a break, with id holding the failed lookup's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
