/*
 * Stores the user's privacy-consent decision in SharedPreferences and answers consent queries from
 * it. A yes/no choice is kept under a key that includes the policy version, so raising the version
 * makes earlier choices unreadable. Separately, setConsentData stores IAB, US and comma-joined
 * accepted-key strings under fixed keys. Queries check the stored boolean first, then these
 * external strings, then the default keys. setConsentData always notifies the weakly held
 * listeners, while setHasConsent notifies them only when the computed consent changes.
 */
package fi.selbenix.maggio.library.model

import android.content.SharedPreferences
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentInterface
import fi.selbenix.common.privacypolicy.PrivacyPolicyConsentListener
import java.lang.ref.WeakReference

class PrivacyPolicyConsent(
    private val sharedPreferences: SharedPreferences,
    private val privacyPolicyVersion: Int,
    private val acceptedKeysByDefault: List<String>,
    private val skipConsentModalOnLaunch: Boolean
) : PrivacyPolicyConsentInterface {

    /**
     * These three keys have no version suffix, so external data stays readable when
     * privacyPolicyVersion changes.
     */
    val IAB_KEY = "MaggioPrivacyPolicyConsent-Iab"
    val US_KEY = "MaggioPrivacyPolicyConsent-Us"
    val KEYS_KEY = "MaggioPrivacyPolicyConsent-Keys"

    private fun consentKey(): String {
        return consentKey(privacyPolicyVersion)
    }

    /**
     * For version 3 this gives "MaggioPrivacyPolicyConsent-3", so each policy version keeps its
     * own choice.
     */
    private fun consentKey(version: Int): String {
        return "MaggioPrivacyPolicyConsent-$version"
    }

    private fun timesAskedKey(): String {
        return timesAskedKey(privacyPolicyVersion)
    }

    private fun timesAskedKey(version: Int): String {
        return "MaggioPrivacyPolicyConsentAskCount-$version"
    }

    /**
     * Null means no choice is stored, which lets callers tell "never chose" apart from "declined".
     * The false default is never used because contains is checked first.
     */
    private fun userConsentValue(): Boolean? {
        return if (sharedPreferences.contains(consentKey())) {
            sharedPreferences.getBoolean(consentKey(), false)
        } else {
            null
        }
    }

    /**
     * All three strings must be present, and empty strings count as received.
     */
    private fun externalSettingsReceived(): Boolean {
        return sharedPreferences.getString(IAB_KEY, null) != null &&
                sharedPreferences.getString(US_KEY, null) != null &&
                sharedPreferences.getString(KEYS_KEY, null) != null
    }

    /**
     * True only when no boolean is stored, the launch modal is not skipped and the external data
     * is incomplete.
     */
    fun getNeedsConsentChoice(): Boolean {
        return userConsentValue() == null && !skipConsentModalOnLaunch && !externalSettingsReceived()
    }

    fun getUserMadeAChoice(): Boolean {
        return userConsentValue() != null || externalSettingsReceived()
    }

    fun getHasConsent(): Boolean {
        if (getUserMadeAChoice()) {
            val consentValue = userConsentValue()
            if (consentValue != null) {
                return consentValue
            }
            // Without a stored choice, fall back to the externally received keys
            var hasConsent = false

            // For example, "a,,b" gives true, while "" splits to [""] and gives false.
            sharedPreferences.getString(KEYS_KEY, null)?.let {
                hasConsent = it.split(",").any { key -> key.isNotEmpty() }
            }
            return hasConsent
        } else {
            return acceptedKeysByDefault.isNotEmpty()
        }
    }

    override fun getAcceptedKeys(): List<String> {
        // A stored key string wins even over a stored boolean. An empty stored string gives a
        // one-element list holding "".
        val acceptedKeys = sharedPreferences.getString(KEYS_KEY, null)?.split(",")
            ?: if (getUserMadeAChoice()) {
                if (getHasConsent()) {
                    listOf("richie")
                } else {
                    emptyList()
                }
            } else {
                acceptedKeysByDefault
            }

        return acceptedKeys
    }

    override fun getAnalyticsPrivacyPolicyConsentString(): String {
        // The raw comma-joined string is returned unchanged when present.
        return sharedPreferences.getString(KEYS_KEY, null)
            ?: if (getHasConsent()) "richie" else ""
    }

    private fun getTimesAsked(): Int {
        return sharedPreferences.getInt(timesAskedKey(), 0)
    }

    fun didAskForConsent() {
        val timesAskedbefore = getTimesAsked()
        // The count is per policy version. apply() updates the in-memory values at once and writes
        // to disk later.
        sharedPreferences.edit().putInt(timesAskedKey(), timesAskedbefore + 1).apply()
    }

    /**
     * Weak references keep listeners from being held alive by this object, and cleared entries are
     * skipped when notifying.
     */
    private var listeners: MutableList<WeakReference<PrivacyPolicyConsentListener>> = mutableListOf()

    override fun addListener(listener: PrivacyPolicyConsentListener) {
        for (weakRef in listeners) {
            // Listeners are compared by identity, so adding the same instance twice has no effect.
            if (weakRef.get() === listener) {
                return
            }
        }
        listeners.add(WeakReference(listener))
    }

    private fun notifyListeners() {
        for (weakRef in listeners) {
            val listener = weakRef.get()
            if (listener != null) {
                listener.onPrivacyPolicyChanged(
                    getIabString(),
                    getUsString(),
                    getAcceptedKeys()
                )
            }
        }
    }

    private fun setHasConsentValue(newValue: Boolean) {
        // This is computed before the write, because afterwards getHasConsent would already return
        // newValue.
        val hasChanged = newValue != getHasConsent()
        sharedPreferences.edit()
            .putBoolean(consentKey(), newValue)
            .apply()
        if (hasChanged) {
            notifyListeners()
        }
    }

    fun setHasConsent(hasConsent: Boolean) {
        setHasConsentValue(hasConsent)
    }

    override fun hasPrivacyConsentForKey(key: String): Boolean {
        if (getUserMadeAChoice()) {
            if (key == "richie") {
                return getHasConsent()
            } else {
                val keys = sharedPreferences.getString(KEYS_KEY, null)
                return keys?.split(",")?.contains(key) ?: false
            }
        } else {
            return acceptedKeysByDefault.contains(key)
        }
    }

    override fun getIabString(): String {
        return sharedPreferences.getString(IAB_KEY, null) ?: ""
    }

    override fun getUsString(): String {
        return sharedPreferences.getString(US_KEY, null) ?: ""
    }

    fun setConsentData(iabString: String, usString: String, acceptedKeys: List<String>) {
        val keysString = acceptedKeys.joinToString(",")
        // An empty list stores "", which still counts as received external data.
        sharedPreferences.edit().apply {
            putString(IAB_KEY, iabString)
            putString(US_KEY, usString)
            putString(KEYS_KEY, keysString)
        }.apply()
        notifyListeners()
    }
}
