/*
 * Gson-mapped description of one bottom bar group. Its type decides which of the other fields
 * apply. When the JSON has no type, the field initializer makes it GROUP.
 */
package fi.selbenix.maggio.library.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One entry of the app config's "tab_groups": a bottom bar item holding a swiper of tabs, the
 * editable local news feed or the search.
 */
public class TabGroupConfig {
    /**
     * The SerializedName values are the only JSON strings Gson maps to these constants; any other
     * string leaves type null.
     */
    public enum Type {
        @SerializedName("group") GROUP,
        @SerializedName("editable_feed") EDITABLE_FEED,
        @SerializedName("search") SEARCH
    }

    @SerializedName("name")
    public String name;
    @SerializedName("icon")
    public String icon;
    @SerializedName("type")
    public Type type = Type.GROUP;
    @SerializedName("tabs")
    public ArrayList<String> tabs;
    @SerializedName("search_base_url")
    public String searchBaseUrl;
    @SerializedName("search_feed_id")
    public String searchFeedId;
    // Editable feed groups: the asset pack's editor pages and the script that merges the feeds.
    @SerializedName("feed_selection_editor_html_asset")
    public String feedSelectionEditorHTMLAsset;
    @SerializedName("feed_selection_no_feeds_html_asset")
    public String feedSelectionNoFeedsHTMLAsset;
    @SerializedName("feed_merge_function_asset")
    public String feedMergeFunctionAsset;
    @SerializedName("feed_merge_function_feed_identifier")
    public String feedMergeFunctionFeedIdentifier;
}
