/*
 * A plain static slot: the getter returns null until the setter runs, and each later set replaces
 * the value for every reader.
 */
package fi.selbenix.maggio.library;

import fi.selbenix.maggio.library.notifications.PushNotificationConfigProvider;

/**
 * The push configuration source, set by AppSetup.
 */
public final class PushNotificationConfigProviderHolder {
    public static PushNotificationConfigProvider pushNotificationConfigProvider;

    private PushNotificationConfigProviderHolder() {
    }

    public static PushNotificationConfigProvider getPushNotificationConfigProvider() {
        return pushNotificationConfigProvider;
    }

    /**
     * Passing null empties the slot again.
     */
    public static void setPushNotificationConfigProvider(PushNotificationConfigProvider provider) {
        pushNotificationConfigProvider = provider;
    }
}
