/*
 * Wraps one legacy SharedPreferences file and reads every value straight from it on each call;
 * putOrRemove deletes the key when given null. The only in-memory state is the parsed app config,
 * held in static fields shared by all instances and keyed by the exact JSON text, so a changed
 * JSON is parsed on the next read. The inner stores work on single entries of the same
 * preferences. The app config getters all go through getAppConfig and give null or false when no
 * config is stored or it fails to parse.
 */
package fi.selbenix.maggio.library;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import fi.selbenix.common.Log;
import fi.selbenix.common.StorageOption;
import fi.selbenix.common.utils.AndroidVersionUtils;
import fi.selbenix.editions.internal.model.AlertConfiguration;
import fi.selbenix.editions.internal.model.IssuesEtagStore;
import fi.selbenix.editions.internal.model.PublisherData;
import fi.selbenix.editions.internal.util.LocaleContext;
import fi.selbenix.maggio.library.entitlements.InAppPurchaseDescriptions;
import fi.selbenix.maggio.library.io.AppConfigParser;
import fi.selbenix.maggio.library.io.AppConfigUpdate;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.io.model.LoginViewConfiguration;
import fi.selbenix.maggio.library.io.model.SettingsViewConfiguration;
import fi.selbenix.maggio.library.model.TabConfiguration;
import fi.selbenix.maggio.library.model.TabGroupConfig;
import fi.selbenix.maggio.library.news.model.NewsOfflineDownloadMode;
import fi.selbenix.maggio.library.notifications.config.PushNotificationsConfiguration;
import fi.selbenix.maggio.library.ui.config.ColorConfiguration;
import fi.selbenix.maggio.library.ui.config.UiConfiguration;

/**
 * The user's stored state, all in the legacy shared preferences: the app config (stored by
 * AppConfigUpdate), sign-in, storage location, reader and news settings, push choices and the
 * issues list's ETag and hash.
 */
public class UserProfile {
    /**
     * Every key here starts with PREFIX, and so do the free-form keys of getString and setString,
     * so a free-form key such as USERNAME reaches the same entry as the matching fixed key.
     */
    private static final String PREFIX = "fi.selbenix.maggio.library.UserProfile.";
    /**
     * Public so other code can name these entries directly; WHO_AM_I holds the app config JSON
     * that getAppConfig parses.
     */
    public static final String WHO_AM_I = PREFIX + "WHO_AM_I";
    public static final String WHO_AM_I_ETAG = PREFIX + "WHO_AM_I_ETAG";
    public static final String USERNAME = PREFIX + "USERNAME";
    public static final String AUTH = PREFIX + "AUTH";
    public static final String EXTERNAL_USER_ID = PREFIX + "externalUserId";
    private static final String STORAGE_LOCATION = PREFIX + "STORAGE_LOCATION";
    private static final String ZOOM_FACTOR = PREFIX + "ZOOM_FACTOR";
    private static final String NEWS_OFFLINE_DOWNLOAD_MODE = PREFIX + "NEWS_OFFLINE_DOWNLOAD_MODE";
    private static final String PUSH_USER_VISIBLE_ENABLED = PREFIX + "PUSH_USER_VISIBLE_ENABLED";
    private static final String PUSH_TOPIC_OVERRIDES = PREFIX + "PUSH_TOPIC_OVERRIDES";
    private static final String LAST_ALERT_IDENTIFIER = PREFIX + "LAST_ALERT_IDENTIFIER";
    private static final String LAST_ISSUES_JSON_ALERT_IDENTIFIER = PREFIX + "LAST_ISSUES_JSON_ALERT_IDENTIFIER";
    private static final String ISSUES_ETAG = PREFIX + "ISSUES_ETAG";
    private static final String ISSUES_HASH = PREFIX + "ISSUES_HASH";
    private static final String IAP_DESCRIPTIONS = PREFIX + "IAP_DESCRIPTIONS";
    private static final String PUBLISHER_DATA = PREFIX + "PUBLISHER_DATA";
    private static final String ISSUES_JSON_ALERT = PREFIX + "ISSUES_JSON_ALERT";
    /**
     * AUTH holds one credential, marked by one of these prefixes: setTokenAuthorization adds the
     * bearer one and getBasicAuthorization strips the basic one.
     */
    private static final String BEARER_PREFIX = "MaggioBearer ";
    private static final String BASIC_PREFIX = "Basic ";

    /** Told after every stored app config update. */
    public interface AppConfigListener extends AppConfigUpdate.Listener {
        @Override
        void onAppConfigUpdated();
    }

    /** The parsed app config, shared by all instances and parsed again only when the JSON changes. */
    private static String sParsedJson;
    /**
     * Null while sParsedJson is set means that JSON failed to parse; the pair is kept, so the same
     * bad text is not parsed again. Both fields are touched only under the UserProfile.class lock.
     */
    private static AppConfig sParsedConfig;

    private final Context mContext;
    private final SharedPreferences mPreferences;

    /**
     * Each store works on one entry of mPreferences and keeps no state of its own, so any number
     * of profiles see the same values.
     */
    public final IssuesEtagStore issuesEtagStore;
    public final IssuesHashStore issuesHashStore;
    public final PublisherDataStore publisherDataStore;
    public final AlertConfigurationStore issuesJsonAlertConfigurationStore;

    /** Null without a context. */
    @Nullable
    public static UserProfile newInstance(@Nullable Context context) {
        if (context == null) {
            return null;
        }
        // Falls back to the given context only when getApplicationContext returns null.
        return new UserProfile(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private UserProfile(Context context) {
        mContext = context;
        mPreferences = AndroidVersionUtils.legacyPreferences(context);
        // setEtag(null) removes the entry, so getEtag then returns null as if none had ever been
        // stored.
        issuesEtagStore = new IssuesEtagStore() {
            @Nullable
            @Override
            public String getEtag() {
                return mPreferences.getString(ISSUES_ETAG, null);
            }

            @Override
            public void setEtag(@Nullable String etag) {
                putOrRemove(ISSUES_ETAG, etag);
            }
        };
        issuesHashStore = new IssuesHashStore();
        publisherDataStore = new PublisherDataStore();
        issuesJsonAlertConfigurationStore = new AlertConfigurationStore();
    }

    /** The issues list's content hash, to tell a changed list from a re-sent one. */
    public class IssuesHashStore {
        @Nullable
        public String getHash() {
            return mPreferences.getString(ISSUES_HASH, null);
        }

        public void setHash(@Nullable String hash) {
            putOrRemove(ISSUES_HASH, hash);
        }
    }

    /** The publisher's data about the signed-in user, kept as JSON. */
    public class PublisherDataStore {
        @Nullable
        public PublisherData getPublisherData() {
            // This class only reads this entry, and removes it in clearAuthorization; missing or
            // unparsable JSON gives null.
            return fromJson(mPreferences.getString(PUBLISHER_DATA, null), PublisherData.class);
        }
    }

    /** The alert that came with the issues list, kept as JSON. */
    public class AlertConfigurationStore {
        @Nullable
        public AlertConfiguration getAlertConfiguration() {
            return fromJson(mPreferences.getString(ISSUES_JSON_ALERT, null), AlertConfiguration.class);
        }
    }

    @Nullable
    private static <T> T fromJson(@Nullable String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }

    /**
     * Removing instead of storing null keeps every getter's null default meaningful. apply updates
     * the in-memory values at once and writes to disk in the background.
     */
    private void putOrRemove(String key, @Nullable String value) {
        if (value == null) {
            mPreferences.edit().remove(key).apply();
        } else {
            mPreferences.edit().putString(key, value).apply();
        }
    }

    /* App config */

    public boolean hasAppConfig() {
        // Only checks that JSON is stored; getAppConfig can still return null when that JSON does
        // not parse.
        return mPreferences.getString(WHO_AM_I, null) != null;
    }

    /**
     * The stored app config, parsed; null when none is stored or it doesn't parse.
     */
    public AppConfig getAppConfig() {
        // The JSON is read from the preferences on every call, so a config stored through another
        // instance or by AppConfigUpdate is seen at once.
        String json = mPreferences.getString(WHO_AM_I, null);
        if (json == null) {
            return null;
        }
        synchronized (UserProfile.class) {
            // The first call finds sParsedJson null and always parses. After that, only text that
            // differs from the last is parsed again, so instances reading the same JSON share one
            // parse.
            if (!json.equals(sParsedJson)) {
                sParsedConfig = parseAppConfig(mContext, json);
                sParsedJson = json;
            }
            // Every caller gets the same AppConfig object, so a change made to it is seen by all
            // until the JSON changes.
            return sParsedConfig;
        }
    }

    @Nullable
    private static AppConfig parseAppConfig(Context context, String json) {
        try {
            AppConfig appConfig = new Gson().fromJson(json, AppConfig.class);
            if (appConfig == null) {
                return null;
            }
            new AppConfigParser(context).parse(json, appConfig);
            return appConfig;
        } catch (Exception e) {
            Log.error(e);
            return null;
        }
    }

    public void addAppConfigListener(AppConfigListener listener) {
        // The listener is registered on the shared AppConfigUpdate instance, not on this profile,
        // so it outlives this object.
        AppConfigUpdate.INSTANCE.addUpdateListener(listener);
    }

    @Nullable
    public TabConfiguration[] getTabConfigurations() {
        AppConfig appConfig = getAppConfig();
        // Returns the cached config's own array, not a copy.
        return appConfig == null ? null : appConfig.tabConfigurations;
    }

    /**
     * The tabs less those that only the editable feed groups offer: those are shown as the user
     * picks them, not as tabs of their own.
     */
    @Nullable
    public TabConfiguration[] getTabConfigurationsFilteredWithTabGroups() {
        AppConfig appConfig = getAppConfig();
        if (appConfig == null || appConfig.tabConfigurations == null) {
            return null;
        }
        if (appConfig.tabGroups == null) {
            return appConfig.tabConfigurations;
        }
        // Ids in editable groups mark tabs to hide. Ids in any other group mark tabs to keep even
        // when an editable group also lists them. Groups without tabs are skipped.
        Set<String> editableIds = new HashSet<>();
        Set<String> groupedIds = new HashSet<>();
        for (TabGroupConfig group : appConfig.tabGroups) {
            if (group.tabs == null) continue;
            if (group.type == TabGroupConfig.Type.EDITABLE_FEED) {
                editableIds.addAll(group.tabs);
            } else {
                groupedIds.addAll(group.tabs);
            }
        }
        List<TabConfiguration> tabs = new ArrayList<>();
        for (TabConfiguration tab : appConfig.tabConfigurations) {
            // Example: tabs a, b and c, with an editable group listing b and c and another group
            // listing c, give a and c, in their original order.
            if (!editableIds.contains(tab.identifier) || groupedIds.contains(tab.identifier)) {
                tabs.add(tab);
            }
        }
        return tabs.toArray(new TabConfiguration[0]);
    }

    /**
     * Colors and tab bar settings of the stored app config, or the built-in ones without it.
     */
    @NonNull
    public UiConfiguration getUIConfiguration() {
        AppConfig appConfig = getAppConfig();
        // If the config or either part is missing, a fresh AppConfig filled by AppConfigParser
        // from an empty JSON object replaces it, so stored and built-in values never mix. That
        // object is rebuilt on every call, never cached.
        if (appConfig == null || appConfig.colorsConfiguration == null || appConfig.appUiConfiguration == null) {
            appConfig = new AppConfig();
            new AppConfigParser(mContext).parse("{}", appConfig);
        }
        return new UiConfiguration(new ColorConfiguration(appConfig.colorsConfiguration), appConfig.appUiConfiguration);
    }

    @Nullable
    public SettingsViewConfiguration getSettingsViewConfiguration() {
        AppConfig appConfig = getAppConfig();
        return appConfig == null ? null : appConfig.settingsViewConfiguration;
    }

    @Nullable
    public PushNotificationsConfiguration getPushNotificationsConfiguration() {
        AppConfig appConfig = getAppConfig();
        return appConfig == null ? null : appConfig.getPushNotificationsConfiguration();
    }

    public boolean isIapEnabled() {
        AppConfig appConfig = getAppConfig();
        // False as well when no config is stored or it failed to parse.
        return appConfig != null && appConfig.iapEnabled;
    }

    public boolean isUserLoginEnabled() {
        AppConfig appConfig = getAppConfig();
        return appConfig != null && appConfig.userLoginEnabled;
    }

    public boolean hasLoginViewConfiguration() {
        AppConfig appConfig = getAppConfig();
        return appConfig != null && appConfig.loginViewConfiguration != null;
    }

    /**
     * The sign-in view's configuration, with the app's own title when the config gives none.
     */
    @Nullable
    public LoginViewConfiguration getLoginViewConfiguration(LocaleContext localeContext) {
        AppConfig appConfig = getAppConfig();
        if (appConfig == null || appConfig.loginViewConfiguration == null) {
            return null;
        }
        LoginViewConfiguration configuration = appConfig.loginViewConfiguration;
        if (configuration.getTitle() != null) {
            return configuration;
        }
        // The stored configuration is left unchanged: each call builds a copy with the localized
        // sign-in title and the other fields as stored.
        return new LoginViewConfiguration(configuration.getType(),
                localeContext.getString(com.ctinsider.newsapp.R.string.ui_sign_in_button_title),
                configuration.getInformation(), configuration.getLoginUrl());
    }

    /** Forgets the app config's and the issues list's ETags, so both are downloaded again. */
    public void clearETags() {
        // Both removals go in one edit. The stored JSON, the cached parse and the issues hash
        // stay, so the current config stays usable until a new one is stored.
        mPreferences.edit().remove(WHO_AM_I_ETAG).remove(ISSUES_ETAG).apply();
    }

    /* Storage */

    @NonNull
    public StorageOption storageLocation() {
        // A name matching no StorageOption constant is logged and treated as unset, giving
        // INTERNAL; the entry itself stays stored.
        String name = mPreferences.getString(STORAGE_LOCATION, null);
        if (name != null) {
            try {
                return StorageOption.valueOf(name);
            } catch (IllegalArgumentException e) {
                Log.warn("Unknown storage location " + name);
            }
        }
        return StorageOption.INTERNAL;
    }

    public void setStorageLocation(@NonNull StorageOption storageLocation) {
        // Unlike the other setters, commit writes to disk synchronously and blocks the calling
        // thread until done.
        mPreferences.edit().putString(STORAGE_LOCATION, storageLocation.name()).commit();
    }

    /* Authentication */

    @Nullable
    public String getAuthorization() {
        return mPreferences.getString(AUTH, null);
    }

    public boolean isAuthenticated() {
        // True for either a basic or a bearer value, since only presence is checked.
        return getAuthorization() != null;
    }

    /** Stores a bearer token from the token refresh. */
    public void setTokenAuthorization(@NonNull String token) {
        // The value is never null here, so this always stores and replaces any basic credentials;
        // a token xyz is kept as BEARER_PREFIX followed by xyz.
        putOrRemove(AUTH, BEARER_PREFIX + token);
    }

    /** The encoded basic credentials, null when signed out or signed in with a token. */
    @Nullable
    public String getBasicAuthorization() {
        String authorization = getAuthorization();
        // The prefix match is case sensitive and includes the space: a stored Basic xyz gives xyz,
        // and a bearer value gives null.
        return authorization != null && authorization.startsWith(BASIC_PREFIX) ? authorization.substring(BASIC_PREFIX.length()) : null;
    }

    /** The header value NetworkUtils.encodeBasicAuthorization gives, stored as it is; null signs out. */
    public void setBasicAuthorization(@Nullable String encodedAuthorization) {
        // Stored verbatim, so getBasicAuthorization returns it only if it begins with
        // BASIC_PREFIX.
        putOrRemove(AUTH, encodedAuthorization);
    }

    public void clearAuthorization() {
        // One edit removes the credential, user name, external id and publisher data together; the
        // app config, storage, settings and push choices survive sign-out.
        mPreferences.edit().remove(AUTH).remove(USERNAME).remove(EXTERNAL_USER_ID).remove(PUBLISHER_DATA).apply();
    }

    @Nullable
    public String getUserName() {
        return mPreferences.getString(USERNAME, null);
    }

    public void setUserName(@Nullable String userName) {
        putOrRemove(USERNAME, userName);
    }

    @Nullable
    public String getExternalUserId() {
        return mPreferences.getString(EXTERNAL_USER_ID, null);
    }

    public void setExternalUserId(@Nullable String externalUserId) {
        putOrRemove(EXTERNAL_USER_ID, externalUserId);
    }

    @Nullable
    public InAppPurchaseDescriptions getInAppPurchaseDescriptions() {
        String json = mPreferences.getString(IAP_DESCRIPTIONS, null);
        // A missing entry gives null without calling the parser.
        return json == null ? null : InAppPurchaseDescriptions.Companion.fromJson(json);
    }

    public void setInAppPurchaseDescriptions(@Nullable InAppPurchaseDescriptions descriptions) {
        putOrRemove(IAP_DESCRIPTIONS, descriptions == null ? null : descriptions.jsonRepresentation());
    }

    /* Settings */

    public float getZoomFactor() {
        // 1 when the user has never zoomed.
        return mPreferences.getFloat(ZOOM_FACTOR, 1f);
    }

    public void setZoomFactor(float zoomFactor) {
        mPreferences.edit().putFloat(ZOOM_FACTOR, zoomFactor).apply();
    }

    /** The user's choice, else the app config's default, else wifi. */
    @NonNull
    public NewsOfflineDownloadMode newsOfflineDownloadMode() {
        String name = mPreferences.getString(NEWS_OFFLINE_DOWNLOAD_MODE, null);
        if (name != null) {
            try {
                return NewsOfflineDownloadMode.valueOf(name);
            } catch (IllegalArgumentException e) {
                Log.warn("Unknown offline download mode " + name);
            }
        }
        // Also reached when the stored name matches no constant, so an unknown name falls back to
        // the config's default rather than straight to WIFI.
        AppConfig appConfig = getAppConfig();
        if (appConfig != null && appConfig.newsConfig != null) {
            return appConfig.newsConfig.getDefaultOfflineDownloadMode();
        }
        return NewsOfflineDownloadMode.WIFI;
    }

    public void setNewsOfflineDownloadMode(@NonNull NewsOfflineDownloadMode mode) {
        mPreferences.edit().putString(NEWS_OFFLINE_DOWNLOAD_MODE, mode.name()).apply();
    }

    public boolean areUserVisiblePushNotificationsEnabled() {
        // Enabled until the user turns them off.
        return mPreferences.getBoolean(PUSH_USER_VISIBLE_ENABLED, true);
    }

    public void setAreUserVisiblePushNotificationsEnabled(boolean enabled) {
        mPreferences.edit().putBoolean(PUSH_USER_VISIBLE_ENABLED, enabled).apply();
    }

    /** Topic id to the user's on/off choice; null when the user has chosen nothing. */
    @Nullable
    public Map<String, Boolean> pushTopicEnableOverrides() {
        String json = mPreferences.getString(PUSH_TOPIC_OVERRIDES, null);
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the generic map type that erasure would lose. Parse errors are not
        // caught here.
        return new Gson().fromJson(json, new TypeToken<Map<String, Boolean>>() {}.getType());
    }

    public void setPushTopicEnableOverrides(@NonNull Map<String, Boolean> overrides) {
        // The whole map replaces the stored one; an empty map is stored as an empty JSON object
        // and reads back as an empty map, not null.
        mPreferences.edit().putString(PUSH_TOPIC_OVERRIDES, new Gson().toJson(overrides)).apply();
    }

    /* Alerts already shown */

    @Nullable
    public String getLastAlertIdentifier() {
        return mPreferences.getString(LAST_ALERT_IDENTIFIER, null);
    }

    public void setLastAlertIdentifier(@NonNull String identifier) {
        // The identifier is never null, so this always stores; the remove methods pass null to
        // delete.
        putOrRemove(LAST_ALERT_IDENTIFIER, identifier);
    }

    public void removeLastAlertIdentifier() {
        putOrRemove(LAST_ALERT_IDENTIFIER, null);
    }

    @Nullable
    public String getLastIssuesJsonAlertIdentifier() {
        return mPreferences.getString(LAST_ISSUES_JSON_ALERT_IDENTIFIER, null);
    }

    public void setLastIssuesJsonAlertIdentifier(@NonNull String identifier) {
        // Kept apart from the other alert identifier, so each alert source remembers its own last
        // shown alert.
        putOrRemove(LAST_ISSUES_JSON_ALERT_IDENTIFIER, identifier);
    }

    public void removeLastIssuesJsonAlertIdentifier() {
        putOrRemove(LAST_ISSUES_JSON_ALERT_IDENTIFIER, null);
    }

    /* Free-form values, such as the preview sign-in response */

    @Nullable
    public String getString(@NonNull String key) {
        return mPreferences.getString(PREFIX + key, null);
    }

    public void setString(@NonNull String key, @Nullable String value) {
        putOrRemove(PREFIX + key, value);
    }
}
