/*
 * Binds a table-of-contents ListView inside a DrawerLayout. An adapter holds the articles. Tapping
 * a row reports that article's first page to the Listener and closes the drawer, and openDrawer
 * selects the article covering a given page before opening. The manager registers itself as the
 * drawer listener and keeps the drawer locked closed, unlocking it only in onDrawerOpened and
 * relocking it in onDrawerClosed. Because of this, a swipe cannot open the drawer; only openDrawer
 * can.
 */
package fi.selbenix.maggio.reader.view.toc;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import fi.selbenix.maggio.reader.model.Article;
import fi.selbenix.maggio.reader.model.Page;

import java.util.List;

public class TocViewManager implements DrawerLayout.DrawerListener {
    private final DrawerLayout mDrawerLayout;
    private final ListView mTocView;
    private final TocViewAdapter mTocViewAdapter;

    public interface Listener {
        void onTocItemClicked(Page page);
    }

    public TocViewManager(ListView tocView, DrawerLayout drawerLayout, final Listener tocListener) {
        mTocViewAdapter = new TocViewAdapter(LayoutInflater.from(tocView.getContext()));

        mTocView = tocView;
        mTocView.setAdapter(mTocViewAdapter);
        // Each clicked row is cast to Article, so the adapter must hold an Article at every
        // position.
        mTocView.setOnItemClickListener((parent, view, position, id) -> {
            Article article = (Article) mTocViewAdapter.getItem(position);
            tocListener.onTocItemClicked(article.getFirstPage());
            closeDrawer();
        });

        mDrawerLayout = drawerLayout;
        mDrawerLayout.addDrawerListener(this);
        setAllowSwipe(false);
    }

    private void setAllowSwipe(boolean allowSwipe) {
        if (allowSwipe) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }


    public boolean canDrawerOpen() {
        // Stays false until setTocList supplies a non-empty list.
        return (mTocViewAdapter.getCount() > 0);
    }

    public void closeDrawer() {
        if (mDrawerLayout.isDrawerOpen(mTocView)) {
            mDrawerLayout.closeDrawer(mTocView);
        }
    }

    public boolean isDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(mTocView);
    }

    @Override
    public void onDrawerClosed(View arg0) {
        setAllowSwipe(false);
    }

    @Override
    public void onDrawerOpened(View arg0) {
        setAllowSwipe(true);
    }

    @Override
    public void onDrawerSlide(View arg0, float arg1) {

    }

    @Override
    public void onDrawerStateChanged(int arg0) {

    }

    public void openDrawer(int pageNumber) {

        // Toc page numbers start from 1, while our pageNumber starts from 0.
        pageNumber++;

        // we need to find the article to highlight
        for (int i = (mTocViewAdapter.getCount() - 1); i >= 0; --i) {
            Article article = (Article) mTocViewAdapter.getItem(i);
            int startPage = article.getIndexOfFirstPage();
            // The scan runs from the last article back, so the selected row is the last article
            // whose first page is at or before pageNumber. For example, with starts 1, 5 and 9 and
            // a page index of 5 (pageNumber 6), the article starting at 5 is selected. If no
            // article qualifies, the selection is left unchanged.
            if (pageNumber >= startPage) {
                mTocView.setSelection(i);
                break;
            }
        }

        if (!mDrawerLayout.isDrawerOpen(mTocView)) {
            mDrawerLayout.openDrawer(mTocView);
        }
    }

    public void setTocList(List<Article> articleList) {
        mTocViewAdapter.setTocArticles(articleList);
    }
}
