/*
 * The constructor parses issue.json into fixed details, a list of pages indexed from 0, and
 * table-of-contents articles that point at those same Page objects. A static DisplayEnvironment,
 * set through configure, is shared by every issue.
 */
package fi.selbenix.maggio.reader.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import fi.selbenix.common.DateFormatProvider;
import fi.selbenix.maggio.reader.model.view.DisplayEnvironment;

/**
 * A downloaded issue's contents, read from the issue.json of its directory: its details, pages and
 * table of contents.
 */
public class Issue {
    public static final String METADATA_FILE_NAME = "issue.json";

    /**
     * Null until configure is called.
     */
    private static DisplayEnvironment sDisplayEnvironment;

    private final String mID;
    private final String mTitle;
    private final String mProduct;
    private final String mProductName;
    @Nullable
    private final Date mPublishDate;
    private final boolean mSpreadLayout;
    private final List<Page> mPages = new ArrayList<>();
    private final List<Article> mArticles = new ArrayList<>();

    /** The display all issues lay their pages out for. */
    public static void configure(@NonNull DisplayEnvironment displayEnvironment) {
        sDisplayEnvironment = displayEnvironment;
    }

    @Nullable
    public static DisplayEnvironment getDisplayEnvironment() {
        return sDisplayEnvironment;
    }

    public Issue(@NonNull String issueID, @NonNull JSONObject json) throws JSONException {
        mID = issueID;
        // Missing text fields become empty strings rather than null.
        mTitle = json.optString("title");
        mProduct = json.optString("product");
        mProductName = json.optString("product_name");
        String publishDate = json.optString("publish_date", "");
        // An absent or empty publish date leaves the date null.
        mPublishDate = publishDate.isEmpty() ? null : DateFormatProvider.parseRFC3339(publishDate);
        mSpreadLayout = json.optBoolean("spread_layout");
        // The pages array is required: a missing array, or a page without a width or height,
        // throws JSONException and no Issue is made.
        JSONArray pages = json.getJSONArray("pages");
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            // isNull is true both for a missing ad_id and for an explicit JSON null, so either
            // gives a page without an ad.
            mPages.add(new Page(i, page.getInt("width"), page.getInt("height"),
                    page.isNull("ad_id") ? null : page.optString("ad_id", null), page.optString("tag", null)));
        }
        JSONArray toc = json.optJSONArray("toc");
        // The table of contents is optional; without it the issue has no articles.
        for (int i = 0; toc != null && i < toc.length(); i++) {
            JSONObject article = toc.getJSONObject(i);
            // TOC page numbers start from 1.
            int firstPage = article.getInt("first_page") - 1;
            // Entries pointing outside the pages are dropped: with 12 pages, a first_page of 0
            // becomes -1 and 13 becomes 12, and both are skipped.
            if (firstPage >= 0 && firstPage < mPages.size()) {
                mArticles.add(new Article(article.optString("title"), mPages.get(firstPage)));
            }
        }
    }

    public String getID() {
        return mID;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getProduct() {
        return mProduct;
    }

    public String getProductName() {
        return mProductName;
    }

    @Nullable
    public Date getPublishDate() {
        return mPublishDate;
    }

    public boolean usesSpreadLayout() {
        return mSpreadLayout;
    }

    public List<Page> getPages() {
        // Read-only views over the lists built in the constructor.
        return Collections.unmodifiableList(mPages);
    }

    public List<Article> getArticles() {
        return Collections.unmodifiableList(mArticles);
    }
}
