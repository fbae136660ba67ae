/*
 * Acts on only one AnalyticsListener event, page navigation. It looks the page number up in the
 * issue view model and, for a page with an ad ID, has the ad manager log a display opportunity for
 * that ad.
 */
package fi.selbenix.maggio.reader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fi.selbenix.ads.AdManager;
import fi.selbenix.maggio.reader.model.Page;
import fi.selbenix.maggio.reader.model.view.IssueViewModel;

/**
 * Logs an ad display opportunity for each page shown that carries an ad slot. Other events are of
 * no interest to ad inventory.
 */
public class AdInventoryEventLogger implements AnalyticsListener {
    /**
     * The issue whose pages are looked up by number.
     */
    private final IssueViewModel mIssue;
    private final AdManager mAdManager;

    public AdInventoryEventLogger(IssueViewModel issue, AdManager adManager) {
        mIssue = issue;
        mAdManager = adManager;
    }

    @Override
    public void onNavigatedToPage(Activity activity, @NonNull AnalyticsInfo analyticsInfo, int pageNumber, int spreadIndex, int issueSpreadIndex, @NonNull String action, @NonNull String navigationMethod,
                                  @NonNull String navigationComponent, @Nullable String articleTitle, @Nullable String patternTag, @NonNull String pageTag) {
        // A page number the view model has no page for gives null, and nothing is logged.
        Page page = mIssue.getPage(pageNumber);
        if (page != null && page.getAdID() != null) {
            // Logged on every navigation to the page, so leaving page 4 and coming back logs a
            // second opportunity.
            mAdManager.logAdDisplayOpportunityEvent(page.getAdID());
        }
    }

    @Override
    public void onRotated(@NonNull AnalyticsInfo analyticsInfo, @NonNull String areaTitle) {
    }

    @Override
    public void onNavigatedToThumbnailGrid(@NonNull AnalyticsInfo analyticsInfo, @NonNull String areaTitle, @NonNull String pageTag) {
    }

    @Override
    public void onLinkClicked(@NonNull AnalyticsInfo analyticsInfo, @NonNull String url, @NonNull String pageTag) {
    }

    @Override
    public void onOpenedTOC(@NonNull AnalyticsInfo analyticsInfo, @NonNull String pageTag) {
    }

    @Override
    public void onClosedTOC(@NonNull AnalyticsInfo analyticsInfo, @NonNull String pageTag) {
    }

    @Override
    public void onIssueReadingActivityDestroy(@NonNull AnalyticsInfo analyticsInfo) {
    }

    @Override
    public void onDidStartFillingCrossword(@NonNull AnalyticsInfo analyticsInfo, int totalAmountOfWords, int alreadyFilledAmountOfWords, @Nullable String pageTag, @Nullable String layoutTag, @NonNull String authorId, @NonNull String authorDisplayedName) {
    }
}
