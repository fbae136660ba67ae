/*
 * Tab description that Gson fills straight from the JSON keys named in the annotations; all fields
 * are public. isNewsTab classifies the tab from which fields are non-null. equals and hashCode
 * compare configurations by value.
 */
package fi.selbenix.maggio.library.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import fi.selbenix.maggio.library.news.configuration.NewsFeedClientConfiguration;

/**
 * One entry of the app config's "tabs_configuration". The kind of tab follows from which fields
 * are set: main product tags (latest issues), a news feed, a content URL, product tags or a
 * springboard. Names "_bookmarks_", "_downloads_" and "_settings_" mark the special tabs.
 */
public class TabConfiguration {
    @SerializedName("identifier")
    public String identifier;
    @SerializedName("name")
    public String name;
    /**
     * Gson keeps this default of 2 when the JSON has no pinning, because the class has an implicit
     * no-argument constructor that runs the field initializers.
     */
    @SerializedName("pinning")
    public int pinning = 2;
    @SerializedName("news_feed_config")
    public NewsFeedClientConfiguration newsFeedConfig;
    @SerializedName("main_product_tags")
    public String[] mainProductTags;
    @SerializedName("secondary_product_tags")
    public String[] secondaryProductTags;
    @SerializedName("publish_date_additional_secondary_product_tags")
    public String[] publishDateAdditionalSecondaryProductTags;
    @SerializedName("publish_date_timezone")
    public String publishDateTimezone;
    @SerializedName("organization_tag")
    public String organizationTag;
    @SerializedName("product_tag")
    public String productTag;
    @SerializedName("product_tags")
    public String[] productTags;
    @SerializedName("content_url")
    public String contentUrl;
    @SerializedName("springboard")
    public SpringboardConfig springboardConfig;
    @SerializedName("editorial_picks")
    public EditorialPicksConfiguration editorialPicksConfiguration;
    @SerializedName("related_push_topic_id")
    public String relatedPushTopicId;
    /** JSON text of the tab's extra analytics attributes. */
    @SerializedName("analytics_data")
    public String analyticsData;

    /**
     * A tab with a news feed is a news tab unless it shows issues (main product tags).
     */
    public boolean isNewsTab() {
        // An empty main_product_tags array still counts as set and makes this false. Only an
        // absent key, which leaves the field null, allows true.
        return newsFeedConfig != null && mainProductTags == null;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        // Because instanceof is used, a subclass instance with the same fields also compares
        // equal.
        if (!(o instanceof TabConfiguration)) return false;
        TabConfiguration that = (TabConfiguration) o;
        // Arrays go through Arrays.equals, because an array's own equals checks identity. Other
        // members use Objects.equals, which treats two nulls as equal. analyticsData is not
        // compared, so tabs that differ only in it are equal.
        return pinning == that.pinning
                && Objects.equals(identifier, that.identifier)
                && Objects.equals(name, that.name)
                && Objects.equals(newsFeedConfig, that.newsFeedConfig)
                && Arrays.equals(mainProductTags, that.mainProductTags)
                && Arrays.equals(secondaryProductTags, that.secondaryProductTags)
                && Arrays.equals(publishDateAdditionalSecondaryProductTags, that.publishDateAdditionalSecondaryProductTags)
                && Objects.equals(publishDateTimezone, that.publishDateTimezone)
                && Objects.equals(organizationTag, that.organizationTag)
                && Objects.equals(productTag, that.productTag)
                && Arrays.equals(productTags, that.productTags)
                && Objects.equals(contentUrl, that.contentUrl)
                && Objects.equals(springboardConfig, that.springboardConfig)
                && Objects.equals(editorialPicksConfiguration, that.editorialPicksConfiguration)
                && Objects.equals(relatedPushTopicId, that.relatedPushTopicId);
    }

    @Override
    public int hashCode() {
        // Hashes only five of the fields that equals compares. Equal objects still hash alike, and
        // the arrays are left out because their own hashCode is based on identity.
        return Objects.hash(identifier, name, pinning, newsFeedConfig, contentUrl);
    }
}
