/*
 * Callback interface for reading events. Each call carries an AnalyticsInfo that identifies the
 * issue, plus details of the event such as page tags and how the reader navigated.
 */
package fi.selbenix.maggio.reader;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Date;

/**
 * Hears what the reader's user does in an open issue.
 */
public interface AnalyticsListener {
    /** The issue the events are about. */
    interface AnalyticsInfo {
        @NonNull String getIssueID();
        @NonNull String getIssueTitle();
        @NonNull String getProduct();
        @NonNull String getProductName();
        @Nullable String getProductTag();
        /**
         * Not annotated, unlike the other getters; Issue's own publish date is nullable.
         */
        Date getPublishDate();
    }

    void onRotated(@NonNull AnalyticsInfo analyticsInfo, @NonNull String areaTitle);

    /**
     * IssueReaderActivity passes the same 0-based page index as pageNumber, spreadIndex and
     * issueSpreadIndex, and "swipe" as both the action and the navigation method.
     */
    void onNavigatedToPage(Activity activity, @NonNull AnalyticsInfo analyticsInfo, int pageNumber, int spreadIndex, int issueSpreadIndex, @NonNull String action, @NonNull String navigationMethod,
                           @NonNull String navigationComponent, @Nullable String articleTitle, @Nullable String patternTag, @NonNull String pageTag);

    void onNavigatedToThumbnailGrid(@NonNull AnalyticsInfo analyticsInfo, @NonNull String areaTitle, @NonNull String pageTag);

    void onLinkClicked(@NonNull AnalyticsInfo analyticsInfo, @NonNull String url, @NonNull String pageTag);

    void onOpenedTOC(@NonNull AnalyticsInfo analyticsInfo, @NonNull String pageTag);

    void onClosedTOC(@NonNull AnalyticsInfo analyticsInfo, @NonNull String pageTag);

    void onIssueReadingActivityDestroy(@NonNull AnalyticsInfo analyticsInfo);

    /**
     * Carries the crossword's total word count and how many words were already filled, for example
     * 40 and 12.
     */
    void onDidStartFillingCrossword(@NonNull AnalyticsInfo analyticsInfo, int totalAmountOfWords, int alreadyFilledAmountOfWords, @Nullable String pageTag, @Nullable String layoutTag, @NonNull String authorId, @NonNull String authorDisplayedName);
}
