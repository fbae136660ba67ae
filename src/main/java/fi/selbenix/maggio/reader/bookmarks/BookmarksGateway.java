/*
 * Reads and writes bookmarks per issue; IssueReaderActivity passes pager positions directly as
 * page indexes.
 */
package fi.selbenix.maggio.reader.bookmarks;

import androidx.annotation.NonNull;

import java.util.Set;

/**
 * Where the reader keeps the pages the user bookmarked, by issue; page indexes are 0-based.
 */
public interface BookmarksGateway {
    @NonNull
    Set<Integer> bookmarkedPages(@NonNull String issueID);

    void setBookmarked(@NonNull String issueID, int pageIndex, boolean bookmarked);
}
