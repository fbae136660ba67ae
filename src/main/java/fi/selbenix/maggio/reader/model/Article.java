/*
 * Links a table-of-contents title to the Page object the article starts on.
 */
package fi.selbenix.maggio.reader.model;

/**
 * A table of contents entry: an article's title and the page it starts on.
 */
public class Article {
    private final String mTitle;
    private final Page mFirstPage;

    public Article(String title, Page firstPage) {
        mTitle = title;
        mFirstPage = firstPage;
    }

    public String getTitle() {
        return mTitle;
    }

    public Page getFirstPage() {
        return mFirstPage;
    }

    /** 1-based, as the table of contents numbers pages. */
    public int getIndexOfFirstPage() {
        // Page index 0 is shown as page 1.
        return mFirstPage.getIndex() + 1;
    }
}
