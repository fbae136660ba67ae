/*
 * Read access to stored consent: callers can query the getters or register a
 * PrivacyPolicyConsentListener to hear of changes.
 */
package fi.selbenix.common.privacypolicy;

import java.util.List;

/**
 * The user's privacy policy consent: accepted keys and the IAB and US privacy strings.
 */
public interface PrivacyPolicyConsentInterface {
    List<String> getAcceptedKeys();

    String getAnalyticsPrivacyPolicyConsentString();

    void addListener(PrivacyPolicyConsentListener listener);

    boolean hasPrivacyConsentForKey(String key);

    String getIabString();

    String getUsString();
}
