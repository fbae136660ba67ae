/*
 * Binds R.layout.m_articles_top_bar_content, whose root LinearLayout doubles as the bar container,
 * together with its back, close and share buttons and its title text. inflate creates the tree and
 * hands it to bind. bind looks up the four children in turn and returns a complete binding, or
 * throws NullPointerException naming the first absent id.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MArticlesTopBarContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    /**
     * Refers to the same object as rootView, so callers can reach the container without going
     * through getRoot.
     */
    @NonNull
    public final LinearLayout mArticlesTopBarContainer;
    @NonNull
    public final ImageButton mArticlesTopScrollBarBackButton;
    /**
     * Unlike the back and share controls, which are ImageButton, this one is a plain Button, and
     * bind casts it as such.
     */
    @NonNull
    public final Button mArticlesTopScrollBarCloseButton;
    @NonNull
    public final ImageButton mArticlesTopScrollBarShareArticleButton;
    @NonNull
    public final TextView mArticlesTopScrollBarTitle;

    private MArticlesTopBarContentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mArticlesTopBarContainer,
            @NonNull ImageButton mArticlesTopScrollBarBackButton, @NonNull Button mArticlesTopScrollBarCloseButton,
            @NonNull ImageButton mArticlesTopScrollBarShareArticleButton, @NonNull TextView mArticlesTopScrollBarTitle) {
        this.rootView = rootView;
        this.mArticlesTopBarContainer = mArticlesTopBarContainer;
        this.mArticlesTopScrollBarBackButton = mArticlesTopScrollBarBackButton;
        this.mArticlesTopScrollBarCloseButton = mArticlesTopScrollBarCloseButton;
        this.mArticlesTopScrollBarShareArticleButton = mArticlesTopScrollBarShareArticleButton;
        this.mArticlesTopScrollBarTitle = mArticlesTopScrollBarTitle;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MArticlesTopBarContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MArticlesTopBarContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here even when attaching, so the returned view is the layout root
        // that bind expects, not parent.
        View root = inflater.inflate(R.layout.m_articles_top_bar_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MArticlesTopBarContentBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The container is the root itself, so it is taken by casting rather than by id lookup
            // and needs no null check. This cast runs first, so a root that is not a LinearLayout
            // fails with ClassCastException before any child is searched.
            LinearLayout mArticlesTopBarContainer = (LinearLayout) rootView;
            id = R.id.m_articles_top_scroll_bar_back_button;
            // Lookups run back, close, share, title. If both close and title were absent, only
            // close is named, because the chain stops at the first null.
            ImageButton mArticlesTopScrollBarBackButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
            if (mArticlesTopScrollBarBackButton != null) {
                id = R.id.m_articles_top_scroll_bar_close_button;
                Button mArticlesTopScrollBarCloseButton = (Button) ViewBindings.findChildViewById(rootView, id);
                if (mArticlesTopScrollBarCloseButton != null) {
                    id = R.id.m_articles_top_scroll_bar_share_article_button;
                    ImageButton mArticlesTopScrollBarShareArticleButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
                    if (mArticlesTopScrollBarShareArticleButton != null) {
                        id = R.id.m_articles_top_scroll_bar_title;
                        TextView mArticlesTopScrollBarTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (mArticlesTopScrollBarTitle != null) {
                            // rootView and mArticlesTopBarContainer receive the same reference
                            // here. That is why getRoot and the public container field always
                            // return the identical view.
                            return new MArticlesTopBarContentBinding(mArticlesTopBarContainer, mArticlesTopBarContainer, mArticlesTopScrollBarBackButton, mArticlesTopScrollBarCloseButton, mArticlesTopScrollBarShareArticleButton, mArticlesTopScrollBarTitle);
                        }
                    }
                }
            }
            break missingId;
        }
        // id holds whichever of the four child ids failed. The container can never appear in this
        // message because it is never looked up.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
