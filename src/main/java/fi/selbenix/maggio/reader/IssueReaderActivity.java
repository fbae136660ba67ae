/*
 * Opens the issue named by the intent extras. onCreate asks Maggio to load it, and
 * onLoadedLibraryIssue then builds a drawer layout holding a ViewPager of page images and a
 * table-of-contents list. Every page shown, whether by swipe, TOC jump or start-up, goes through
 * onPageShown. That method saves the last-read index, updates the rule engine, reports analytics
 * and refreshes the bookmark star. A presentation info entry is registered with Maggio on load and
 * removed on destroy, and the rule engine's currently reading issue is set and cleared over the
 * same span.
 */
package fi.selbenix.maggio.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;

import fi.selbenix.common.Log;
import fi.selbenix.common.Orientation;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.editions.internal.ads.AdManagerHolder;
import fi.selbenix.maggio.reader.bookmarks.BookmarksGateway;
import fi.selbenix.maggio.reader.model.Issue;
import fi.selbenix.maggio.reader.model.view.IssueViewModel;
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycle;
import fi.selbenix.maggio.reader.view.toc.TocViewManager;

/**
 * Shows a downloaded issue: its pages one at a time, the table of contents in a drawer and a
 * bookmark toggle for the page shown. Opens at the page last read.
 */
public class IssueReaderActivity extends AppCompatActivity implements Maggio.LibraryIssueAdditionListener {
    /**
     * Build the launching intent with intent() so that both extras are set; onCreate finishes at
     * once when either one is missing.
     */
    public static final String EXTRA_ISSUE_ID = "fi.selbenix.maggio.reader.extra.ISSUE_ID";
    public static final String EXTRA_ISSUE_DIR = "fi.selbenix.maggio.reader.extra.ISSUE_DIR";
    private static final int MENU_TOC = 1;
    private static final int MENU_BOOKMARK = 2;

    private String mIssueID;
    private LibraryIssue mLibraryIssue;
    private IssueViewModel mIssue;
    private String mPresentationIdentifier;
    private ViewPager mPager;
    private TocViewManager mTocViewManager;
    private BookmarksGateway mBookmarksGateway;

    @NonNull
    public static Intent intent(@NonNull Context context, @NonNull String issueID, @NonNull File issueDir) {
        return new Intent(context, IssueReaderActivity.class)
                .putExtra(EXTRA_ISSUE_ID, issueID)
                .putExtra(EXTRA_ISSUE_DIR, issueDir.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIssueID = getIntent().getStringExtra(EXTRA_ISSUE_ID);
        String issueDir = getIntent().getStringExtra(EXTRA_ISSUE_DIR);
        if (mIssueID == null || issueDir == null) {
            finish();
            return;
        }
        // Configures the shared Maggio instance only when nothing has configured it yet; passing
        // the application context keeps the instance from holding on to this activity.
        if (!Maggio.isInstanceConfigured()) {
            Maggio.configureInstance(AdManagerHolder.INSTANCE.adManager(), getWindowManager().getDefaultDisplay(), getApplicationContext());
        }
        Maggio maggio = Maggio.getInstance();
        // Null when the library has no bookmarks server: the page then has no bookmark button.
        mBookmarksGateway = maggio.getBookmarksGateway();
        // The result comes back through onLoadedLibraryIssue or onFailedLoadingLibraryIssue,
        // because this activity is the listener.
        maggio.loadLibraryIssue(mIssueID, new File(issueDir), this);
    }

    @Override
    public void onLoadedLibraryIssue(@NonNull Maggio maggio, @NonNull LibraryIssue libraryIssue, @NonNull File issueRootDir) {
        // The user may have left while the issue was loading. Building no UI then also leaves
        // mPresentationIdentifier null, so onDestroy has nothing to undo.
        if (isFinishing()) {
            return;
        }
        mLibraryIssue = libraryIssue;
        Issue issue = libraryIssue.getIssue();
        mIssue = new IssueViewModel(issue);
        Maggio.IssuePresentationInfo presentationInfo = new Maggio.IssuePresentationInfo(mIssue);
        // An optional product tag from the launching intent is attached to the presentation info.
        String productTag = getIntent().getStringExtra(Maggio.ANALYTICS_PRODUCT_TAG);
        if (productTag != null) {
            presentationInfo.setProductTag(productTag);
        }
        // This identifier is how onPageShown finds the info again and how onDestroy removes it.
        mPresentationIdentifier = maggio.insertNewPresentationInfo(presentationInfo);
        maggio.getRuleEngine().setCurrentlyReadingIssue(mIssueID);

        DrawerLayout drawerLayout = new DrawerLayout(this);
        mPager = new ViewPager(this);
        // A generated ID lets the pager save and restore its state the way a view from a layout
        // does.
        mPager.setId(View.generateViewId());
        mPager.setAdapter(new PagesAdapter(maggio, issue, libraryIssue.getRenderingLifecycle()));
        drawerLayout.addView(mPager, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ListView tocView = new ListView(this);
        tocView.setBackgroundColor(0xffffffff);
        drawerLayout.addView(tocView, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        setContentView(drawerLayout);
        // A TOC entry jumps straight to its article's first page, using the page's 0-based index
        // and no scroll animation.
        mTocViewManager = new TocViewManager(tocView, drawerLayout, page -> mPager.setCurrentItem(page.getIndex(), false));
        mTocViewManager.setTocList(issue.getArticles());

        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
        // Stored per issue under KEY_LAST_PAGE_INDEX plus the issue ID; a first visit defaults to
        // page 0.
        int lastPage = AndroidVersionUtils.legacyPreferences(this).getInt(Maggio.KEY_LAST_PAGE_INDEX + mIssueID, 0);
        // Clamps a stale saved index. With 10 pages, a saved 14 opens page 9; an issue with no
        // pages gives max(0, -1) = 0.
        int startPage = Math.max(0, Math.min(lastPage, mIssue.getPageCount() - 1));
        mPager.setCurrentItem(startPage, false);
        // Called directly because ViewPager fires onPageSelected only when the item changes, so
        // opening at page 0 would otherwise never record or report the page.
        onPageShown(startPage);
    }

    @Override
    public void onFailedLoadingLibraryIssue(@NonNull Maggio maggio, @NonNull String issueID, @NonNull File issueRootDir, @NonNull Exception exceptionCode) {
        Log.error("could not open issue " + issueID, exceptionCode);
        finish();
    }

    private void onPageShown(int pageIndex) {
        // apply() writes the preference in the background, so swiping does not wait on the disk.
        AndroidVersionUtils.legacyPreferences(this).edit().putInt(Maggio.KEY_LAST_PAGE_INDEX + mIssueID, pageIndex).apply();
        Maggio maggio = Maggio.getInstance();
        maggio.getRuleEngine().setVisiblePages(new int[]{pageIndex});
        Maggio.IssuePresentationInfo info = maggio.getPresentationInfo(mPresentationIdentifier);
        // Null once the info has been removed; no analytics event is sent then.
        if (info != null) {
            String tag = mIssue.getPage(pageIndex).getTag();
            // A page without a tag is reported with an empty string, because pageTag is non-null.
            info.getAnalyticsListener().onNavigatedToPage(this, null, pageIndex, pageIndex, pageIndex, "swipe", "swipe", "pages", null, null, tag != null ? tag : "");
        }
        // Rebuilds the menu so the bookmark star matches the new page.
        invalidateOptionsMenu();
    }

    /** The page shown; -1 before the issue has loaded. */
    public int getCurrentPageIndex() {
        return mPager != null ? mPager.getCurrentItem() : -1;
    }

    public TocViewManager getTocViewManager() {
        return mTocViewManager;
    }

    public boolean isCurrentPageBookmarked() {
        // False until the issue has loaded, or when there is no bookmarks gateway; the gateway's
        // 0-based indexes match the pager positions.
        return mPager != null && mBookmarksGateway != null && mBookmarksGateway.bookmarkedPages(mIssueID).contains(mPager.getCurrentItem());
    }

    public void toggleBookmark() {
        if (mPager != null && mBookmarksGateway != null) {
            // Writes the opposite of the current state, then refreshes the menu icon.
            mBookmarksGateway.setBookmarked(mIssueID, mPager.getCurrentItem(), !isCurrentPageBookmarked());
            invalidateOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_TOC, Menu.NONE, "☰").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (mBookmarksGateway != null) {
            // A filled star when the page is bookmarked and an outline star otherwise, recomputed
            // on every invalidateOptionsMenu call.
            menu.add(Menu.NONE, MENU_BOOKMARK, Menu.NONE, isCurrentPageBookmarked() ? "★" : "☆").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The TOC item falls through to super when the drawer cannot open, for example before the
        // issue has loaded.
        if (item.getItemId() == MENU_TOC && mTocViewManager != null && mTocViewManager.canDrawerOpen()) {
            mTocViewManager.openDrawer(getCurrentPageIndex());
            return true;
        } else if (item.getItemId() == MENU_BOOKMARK) {
            toggleBookmark();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Only an activity that finished loading registered an info entry, so both the info
        // removal and the clearing of the reading issue depend on the identifier.
        if (mPresentationIdentifier != null) {
            Maggio.getInstance().deletePresentationInfo(mPresentationIdentifier);
            Maggio.getInstance().getRuleEngine().setCurrentlyReadingIssue(null);
        }
        super.onDestroy();
    }

    /** One image per page, rendered when the page is created and cached by issue and page. */
    private static class PagesAdapter extends PagerAdapter {
        private final Maggio mMaggio;
        private final Issue mIssue;
        private final IssueRenderingLifecycle mLifecycle;

        PagesAdapter(Maggio maggio, Issue issue, IssueRenderingLifecycle lifecycle) {
            mMaggio = maggio;
            mIssue = issue;
            mLifecycle = lifecycle;
        }

        @Override
        public int getCount() {
            return mIssue.getPages().size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The key combines the issue ID and the position, so page 3 of issue 42 is "42/3" and
            // two issues never share an entry.
            String key = mIssue.getID() + "/" + position;
            Bitmap cached = mMaggio.getImageCache(1).get(key);
            if (cached != null) {
                imageView.setImageBitmap(cached);
            } else if (mLifecycle != null) {
                // Renders in portrait at scale 1; the callback caches the bitmap, so a page
                // scrolled back into view shows at once.
                mMaggio.getImageRenderQueue().renderPage(mIssue, mLifecycle, mIssue.getPages().get(position), Orientation.PORTRAIT, 1f, bitmap -> {
                    mMaggio.getImageCache(1).put(key, bitmap);
                    imageView.setImageBitmap(bitmap);
                    // The callback is a Kotlin function returning Unit, so the Java lambda must
                    // return Unit.INSTANCE.
                    return kotlin.Unit.INSTANCE;
                });
            }
            container.addView(imageView);
            // The ImageView itself is the page object, and isViewFromObject compares it by
            // identity.
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
