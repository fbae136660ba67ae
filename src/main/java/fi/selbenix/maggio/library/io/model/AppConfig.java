/*
 * Holds the app config as public fields read directly, plus a few getters. Most sections are typed
 * and read together with the whole config. Push notifications, the n3k news layout and the ad
 * provider config stay as raw JSON and are read on demand through parse or toString.
 * hasDedicatedNewsTabs scans the tab configurations, and getConsentUIConfig walks down to the
 * privacy policy prompt with null checks.
 */
package fi.selbenix.maggio.library.io.model;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import fi.selbenix.common.Log;
import fi.selbenix.common.appconfig.n3k.LayoutSpecification;
import fi.selbenix.editions.internal.model.AlertConfiguration;
import fi.selbenix.maggio.library.bookmarks.BookmarksConfiguration;
import fi.selbenix.maggio.library.model.CmpConfig;
import fi.selbenix.maggio.library.model.PrivacyPolicyChangeConsentUIConfig;
import fi.selbenix.maggio.library.model.PrivacyPolicyConfiguration;
import fi.selbenix.maggio.library.model.ProductAccessGroupDisplay;
import fi.selbenix.maggio.library.model.SpecialTabsConfiguration;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.news.NewsConfig;
import fi.selbenix.maggio.library.notifications.config.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.reviews.ReviewPromptConfig;
import fi.selbenix.maggio.library.ui.config.AppLogoPosition;
import fi.selbenix.maggio.library.ui.config.AppUiConfiguration;
import fi.selbenix.maggio.library.ui.config.BottomTabBarConfiguration;
import fi.selbenix.maggio.library.ui.config.NavigationMode;
import fi.selbenix.maggio.library.ui.config.colors.AppColorConfiguration;

/**
 * The server side app config. Gson fills the annotated fields from the JSON; AppConfigParser then
 * fills the transient ones (colors, UI, news, special tabs, bottom tab bar, CMP) and drops the
 * special tabs from tabConfigurations.
 */
public class AppConfig {
    /**
     * A key that is absent from the JSON leaves its field at the Java default, null or false,
     * unless the field has an initializer.
     */
    @SerializedName("server_name")
    public String serverName;
    @SerializedName("asset_pack_manifest_url")
    public String assetPackManifestUrl;
    @SerializedName("maggio_enabled")
    public boolean maggioEnabled;
    @SerializedName("user_zoom_adjust_enabled")
    public boolean isUserZoomAdjustEnabled;
    /**
     * Starts as an empty array so that a config without tabs reads as having no tabs;
     * hasDedicatedNewsTabs still allows for null.
     */
    @SerializedName("tabs_configuration")
    public TabConfiguration[] tabConfigurations = new TabConfiguration[0];
    @SerializedName("tab_groups")
    public TabGroupConfig[] tabGroups;
    @SerializedName("navigation_mode")
    public NavigationMode navigationMode;
    @SerializedName("app_logo_position")
    public AppLogoPosition appLogoPosition;
    @SerializedName("hide_header_on_scroll")
    public boolean hideHeaderOnScroll;
    @SerializedName("editions_issue_list_url_template")
    public String editionsIssueListUrlTemplate;
    @SerializedName("editions_issue_metadata_url")
    public String editionsIssueMetadataUrl;
    @SerializedName("editions_orgs")
    public String[] editionsOrgs;
    @SerializedName("all_access_entitlement_product_tags")
    public String[] allAccessEntitlementProductTags;
    @SerializedName("product_access_group_display")
    public ProductAccessGroupDisplay productAccessGroupDisplay;
    @SerializedName("entitlements_worker_url")
    public String entitlementsWorkerUrl;
    @SerializedName("dist_authorization_url")
    public String distAuthorizationUrl;
    @SerializedName("iap_verify_url")
    public String iapVerifyUrl;
    @SerializedName("iap_single_product_id")
    public String iapSingleProductId;
    @SerializedName("iap_bundle_product_id")
    public String iapBundleProductId;
    @SerializedName("iap_subscription_product_ids")
    public String[] iapSubscriptionProductIds;
    @SerializedName("analytics_url")
    public String analyticsUrl;
    @SerializedName("user_login_enabled")
    public boolean userLoginEnabled;
    @SerializedName("iap_enabled")
    public boolean iapEnabled;
    @SerializedName("login_view")
    public LoginViewConfiguration loginViewConfiguration;
    @SerializedName("logout_url")
    public String logoutUrl;
    @SerializedName("user_is_signed_in_no_access_template")
    public String userIsSignedInNoAccessTemplate;
    @SerializedName("purchase_button_has_options_title")
    public String purchaseButtonHasOptionsTitle;
    @SerializedName("paywall")
    public PaywallConfiguration paywallConfiguration;
    @SerializedName("bookmarks")
    public BookmarksConfiguration bookmarksConfiguration;
    @SerializedName("alert")
    public AlertConfiguration alertConfiguration;
    @SerializedName("privacy_policy")
    public PrivacyPolicyConfiguration privacyPolicyConfiguration;
    @SerializedName("external_cmp")
    public JsonObject externalCmpConfigJson;
    /**
     * Any JSON shape is accepted here; the typed read happens in
     * getPushNotificationsConfiguration, each time it is called.
     */
    @SerializedName("push_notifications")
    public JsonElement pushNotificationsConfigurationJson;
    @SerializedName("settings_view")
    public SettingsViewConfiguration settingsViewConfiguration;
    @SerializedName("review_prompt")
    public ReviewPromptConfig reviewPromptConfig;
    /**
     * Raw JSON that getAdProviderConfig hands on as text without reading it.
     */
    @SerializedName("ad_provider_config")
    public JsonElement adProviderConfigJson;
    /**
     * Raw JSON for getNews3000Config, which parses it again on every call.
     */
    @SerializedName("news3000_config")
    public JsonElement news3000ConfigJson;
    @SerializedName("news3000_asset")
    public String news3000Asset;

    // Filled by AppConfigParser.
    public transient AppColorConfiguration colorsConfiguration;
    /**
     * Transient like the field above, so Gson skips these: they stay null, and
     * shouldHideNewsDownloadSettings stays false, until they are set after parsing.
     */
    public transient AppUiConfiguration appUiConfiguration;
    public transient NewsConfig newsConfig;
    public transient SpecialTabsConfiguration specialTabsConfiguration;
    public transient BottomTabBarConfiguration bottomTabBarConfiguration;
    public transient CmpConfig externalCmpConfig;
    public transient boolean shouldHideNewsDownloadSettings;

    @Nullable
    public PushNotificationsConfiguration getPushNotificationsConfiguration() {
        // Parses again on each call and returns a new object; null when the section is absent,
        // JSON null or unreadable.
        return parse(pushNotificationsConfigurationJson, PushNotificationsConfiguration.class);
    }

    /**
     * The n3k layout of the news feeds when the config has it inline.
     */
    @Nullable
    public LayoutSpecification getNews3000Config() {
        // Same as getPushNotificationsConfiguration: a fresh parse per call, and null when the
        // section is missing or unreadable.
        return parse(news3000ConfigJson, LayoutSpecification.class);
    }

    /**
     * Sections of other areas' types are read only when asked for, so that one of them that
     * doesn't parse leaves the rest of the config usable.
     */
    @Nullable
    private static <T> T parse(@Nullable JsonElement json, Class<T> type) {
        // A missing key and an explicit JSON null both end here, without logging.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        try {
            // A new Gson with default settings, so the section must match the type's field names
            // or its SerializedName annotations.
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            // Catching Exception keeps a bad section from reaching the caller, which sees null,
            // the same as for a missing section.
            Log.error("Could not read " + type.getSimpleName() + " from the app config", e);
            return null;
        }
    }

    public boolean isMaggioEnabled() {
        return maggioEnabled;
    }

    @Nullable
    public String getEditionsIssueMetadataUrl() {
        return editionsIssueMetadataUrl;
    }

    /**
     * The ad providers' own config as JSON text, null when the app config has none.
     */
    @Nullable
    public String getAdProviderConfig() {
        // Returned as compact JSON text made from the element, for the receiver to parse with its
        // own rules; an explicit JSON null counts as missing.
        return adProviderConfigJson == null || adProviderConfigJson.isJsonNull() ? null : adProviderConfigJson.toString();
    }

    /**
     * Texts for changing the privacy policy consent; null without an in-app consent prompt.
     */
    @Nullable
    public PrivacyPolicyChangeConsentUIConfig getConsentUIConfig() {
        // A config with a privacy policy section but no prompt also gives null.
        if (privacyPolicyConfiguration == null || privacyPolicyConfiguration.getPrivacyPolicyPrompt() == null) {
            return null;
        }
        return privacyPolicyConfiguration.getPrivacyPolicyPrompt().getConsentUIConfig();
    }

    public boolean hasDedicatedNewsTabs() {
        if (tabConfigurations == null) {
            return false;
        }
        // Stops at the first news tab and skips null entries. Example: tabs [null, a non-news tab,
        // a news tab] return true on the third.
        for (TabConfiguration tab : tabConfigurations) {
            if (tab != null && tab.isNewsTab()) {
                return true;
            }
        }
        return false;
    }
}
