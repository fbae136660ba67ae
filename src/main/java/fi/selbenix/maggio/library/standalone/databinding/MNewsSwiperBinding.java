/*
 * Binds the m_news_swiper layout: a RelativeLayout root holding three FrameLayouts (a load
 * indicator, a swiper container and an overlay container) and a ToolbarScrollIndicator. inflate
 * builds the tree from the layout resource and passes it to bind, and bind can also take a tree
 * the caller already has. bind finds the four children in a fixed order. The first one missing
 * ends the search with a NullPointerException naming its resource, and the binding is built only
 * when all four are found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.ToolbarScrollIndicator;

/**
 * The constructor is private, so instances come only from bind, and every field is non-null once
 * an instance exists.
 */
public final class MNewsSwiperBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout loadContentFromLinkIndicator;

    @NonNull
    public final FrameLayout mArticlesSwiperviewContainer;

    @NonNull
    public final ToolbarScrollIndicator mArticlesToolbarScrollindicator;

    @NonNull
    public final FrameLayout mOverlayContainer;

    private MNewsSwiperBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout loadContentFromLinkIndicator,
            @NonNull FrameLayout mArticlesSwiperviewContainer,
            @NonNull ToolbarScrollIndicator mArticlesToolbarScrollindicator,
            @NonNull FrameLayout mOverlayContainer) {
        this.rootView = rootView;
        this.loadContentFromLinkIndicator = loadContentFromLinkIndicator;
        this.mArticlesSwiperviewContainer = mArticlesSwiperviewContainer;
        this.mArticlesToolbarScrollindicator = mArticlesToolbarScrollindicator;
        this.mOverlayContainer = mOverlayContainer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MNewsSwiperBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with no attach gives a detached root with no layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MNewsSwiperBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here and the view is added by hand, so bind receives the layout's
        // own root. If attachToParent is true, parent must not be null.
        View root = inflater.inflate(R.layout.m_news_swiper, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MNewsSwiperBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        missingId: {
            id = R.id.loadContentFromLinkIndicator;
            // The root is not cast until the binding is built at the end. A root of the wrong type
            // therefore passes every lookup and only then fails with a ClassCastException.
            FrameLayout loadContentFromLinkIndicator = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (loadContentFromLinkIndicator == null) {
                break missingId;
            }

            id = R.id.m_articles_swiperview_container;
            FrameLayout mArticlesSwiperviewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            if (mArticlesSwiperviewContainer == null) {
                break missingId;
            }

            id = R.id.m_articles_toolbar_scrollindicator;
            // If the view with this id has another type, this cast throws a ClassCastException,
            // not the missing-view error.
            ToolbarScrollIndicator mArticlesToolbarScrollindicator = (ToolbarScrollIndicator) ViewBindings.findChildViewById(rootView, id);
            if (mArticlesToolbarScrollindicator == null) {
                break missingId;
            }

            id = R.id.m_overlay_container;
            FrameLayout mOverlayContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
            // Example: if only the overlay container is missing, the three earlier lookups
            // succeed. id is m_overlay_container at the break, and that name goes into the
            // message.
            if (mOverlayContainer == null) {
                break missingId;
            }

            return new MNewsSwiperBinding((RelativeLayout) rootView, loadContentFromLinkIndicator,
                    mArticlesSwiperviewContainer, mArticlesToolbarScrollindicator,
                    mOverlayContainer);
        }
        // Only a break reaches this line; the numeric id is turned into its full resource name so
        // the message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
