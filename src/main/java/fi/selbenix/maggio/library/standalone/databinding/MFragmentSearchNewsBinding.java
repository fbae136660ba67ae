/*
 * Gives typed access to the search news layout's scroll view, touch-intercepting content frame,
 * swipe-to-refresh container and search view under a LinearLayout root. Both inflate overloads end
 * in bind, which looks up each child in a fixed order and throws on the first one that is absent,
 * so a returned binding holds four non-null views.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import fi.selbenix.maggio.library.news.TouchInterceptorFrameLayout;
import fi.selbenix.maggio.library.standalone.R;

public final class MFragmentSearchNewsBinding {
    public final NestedScrollView mN3kContentScrollView;
    public final TouchInterceptorFrameLayout mN3kContentView;
    public final SwipeRefreshLayout mNewsListRefreshContainer;
    public final SearchView mSearchNewsSearchView;
    /**
     * Private and reached through getRoot or getRoot_2; it is the view passed to bind, cast rather
     * than looked up.
     */
    private final LinearLayout rootView;

    private MFragmentSearchNewsBinding(LinearLayout linearLayout, NestedScrollView nestedScrollView, TouchInterceptorFrameLayout touchInterceptorFrameLayout, SwipeRefreshLayout swipeRefreshLayout, SearchView searchView) {
        this.rootView = linearLayout;
        this.mN3kContentScrollView = nestedScrollView;
        this.mN3kContentView = touchInterceptorFrameLayout;
        this.mNewsListRefreshContainer = swipeRefreshLayout;
        this.mSearchNewsSearchView = searchView;
    }

    public static MFragmentSearchNewsBinding bind(View view) {
        // missingId is set just before each lookup, so the single throw names the exact ID that
        // failed; for example, if the scroll view is found but m_n3k_content_view is not, the
        // message names m_n3k_content_view.
        int missingId = R.id.m_n3k_content_scroll_view;
        NestedScrollView nestedScrollView = (NestedScrollView) ViewBindings.findChildViewById(view, R.id.m_n3k_content_scroll_view);
        if (nestedScrollView != null) {
            missingId = R.id.m_n3k_content_view;
            TouchInterceptorFrameLayout touchInterceptorFrameLayout = (TouchInterceptorFrameLayout) ViewBindings.findChildViewById(view, R.id.m_n3k_content_view);
            if (touchInterceptorFrameLayout != null) {
                missingId = R.id.m_news_list_refresh_container;
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(view, R.id.m_news_list_refresh_container);
                if (swipeRefreshLayout != null) {
                    missingId = R.id.m_search_news_search_view;
                    SearchView searchView = (SearchView) ViewBindings.findChildViewById(view, R.id.m_search_news_search_view);
                    if (searchView != null) {
                        // A layout whose root is not a LinearLayout passes every lookup and only
                        // then fails here with ClassCastException.
                        return new MFragmentSearchNewsBinding((LinearLayout) view, nestedScrollView, touchInterceptorFrameLayout, swipeRefreshLayout, searchView);
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    public static MFragmentSearchNewsBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MFragmentSearchNewsBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // false is always passed so LayoutInflater returns the inflated root rather than the
        // parent; the parent still supplies layout params.
        View inflate = layoutInflater.inflate(R.layout.m_fragment_search_news, viewGroup, false);
        if (attachToParent) {
            // Needs a non-null viewGroup whenever attachToParent is true.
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
