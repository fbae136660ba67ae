package fi.selbenix.maggio.reader.bookmarks;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the bookmarked pages in shared preferences, one string set of page indexes per issue.
 */
public class PreferencesBookmarksGateway implements BookmarksGateway {
    private static final String KEY_PREFIX = "maggio.bookmarks.";
    private final SharedPreferences mPreferences;

    public PreferencesBookmarksGateway(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    @NonNull
    @Override
    public Set<Integer> bookmarkedPages(@NonNull String issueID) {
        Set<Integer> pages = new HashSet<>();
        for (String page : mPreferences.getStringSet(KEY_PREFIX + issueID, new HashSet<>())) {
            pages.add(Integer.parseInt(page));
        }
        return pages;
    }

    @Override
    public void setBookmarked(@NonNull String issueID, int pageIndex, boolean bookmarked) {
        Set<String> pages = new HashSet<>(mPreferences.getStringSet(KEY_PREFIX + issueID, new HashSet<>()));
        if (bookmarked) {
            pages.add(Integer.toString(pageIndex));
        } else {
            pages.remove(Integer.toString(pageIndex));
        }
        mPreferences.edit().putStringSet(KEY_PREFIX + issueID, pages).apply();
    }
}
