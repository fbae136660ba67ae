/*
 * Maps callback URLs raised by the purchase-flow web view to a fixed set of actions. The
 * constructor is private, so callers go through the companion's onCallback.
 */
package fi.selbenix.maggio.library.news.paywall

public class PurchaseFlowWebViewCallbacks private constructor() {

  public companion object {

    public fun onCallback(callback: String): Callback {
      // Matching is exact string equality, so any other form of a known URL, such as one with a
      // query or a trailing slash, yields UNKNOWN.
      return when (callback) {
        "maggio-callback:///ask-permission" -> Callback.ASK_PERMISSION
        "maggio-callback:///skip-screen" -> Callback.CLOSE_VIEW
        "maggio-callback:///return-to-frontpage" -> Callback.RETURN_TO_FRONT_PAGE
        "maggio-callback:///reset-meter" -> Callback.RESET_METER
        "maggio-callback:///iap-subscribe" -> Callback.SUBSCRIBE
        "maggio-callback:///sign-in" -> Callback.SIGN_IN
        else -> Callback.UNKNOWN
      }
    }
  }

  public enum class Callback {
    RETURN_TO_FRONT_PAGE,
    CLOSE_VIEW,
    RESET_METER,
    SIGN_IN,
    ASK_PERMISSION,
    SUBSCRIBE,
    UNKNOWN
  }
}
