/*
 * Wraps an Issue for the reader's screens and passes its id, title, product, product name and
 * publish date straight through. Pages are reached by index, and the page count comes from the
 * issue's page list on every call. It holds no state of its own besides the issue.
 */
package fi.selbenix.maggio.reader.model.view;

import androidx.annotation.Nullable;

import java.util.Date;

import fi.selbenix.maggio.reader.model.Issue;
import fi.selbenix.maggio.reader.model.Page;

/**
 * An open issue as the reader's screens see it.
 */
public class IssueViewModel {
    private final Issue mIssue;

    public IssueViewModel(Issue issue) {
        mIssue = issue;
    }

    public Issue getIssue() {
        return mIssue;
    }

    public String getID() {
        return mIssue.getID();
    }

    public String getTitle() {
        return mIssue.getTitle();
    }

    public String getProduct() {
        return mIssue.getProduct();
    }

    public String getProductName() {
        return mIssue.getProductName();
    }

    public Date getPublishDate() {
        return mIssue.getPublishDate();
    }

    public int getPageCount() {
        return mIssue.getPages().size();
    }

    @Nullable
    public Page getPage(int index) {
        // Bounds-checked lookup: with 10 pages, indexes 0 to 9 return a page, while -1 or 10
        // return null instead of throwing.
        return index >= 0 && index < getPageCount() ? mIssue.getPages().get(index) : null;
    }
}
