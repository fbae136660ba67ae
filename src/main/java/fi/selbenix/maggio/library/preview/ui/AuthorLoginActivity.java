/*
 * Login screen that checks a username and password with basic authorization against a distribution
 * service. On success it stores the raw JSON response and the encoded credentials in the user
 * profile, then finishes with an OK result. performAuthenticationRequest encodes the credentials,
 * shows progress and starts the request with this activity as the callback, and onRequestFinished
 * handles the reply. A login succeeds only with HTTP 200, "authenticated" true and at least one
 * parseable account. A 401 or an "authenticated" of false shows the incorrect-password alert, and
 * any other failure shows a connection-error alert.
 */
package fi.selbenix.maggio.library.preview.ui;

import android.os.Bundle;

import com.ctinsider.newsapp.R;

import fi.selbenix.common.Log;
import fi.selbenix.common.networking.NetworkUtils;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.editions.internal.io.AppdataNetworkingHolder;
import fi.selbenix.editions.internal.io.DistributionServiceHelper;
import fi.selbenix.maggio.library.io.AppConfigUpdate;
import fi.selbenix.maggio.library.login.ui.LoginActivity;
import fi.selbenix.maggio.library.preview.model.Account;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorLoginActivity extends LoginActivity implements DistributionServiceHelper.DistributionServiceCallback {

    private String mEncodedAuth;

    private final AppConfigUpdate mAppConfigUpdate = AppConfigUpdate.INSTANCE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void performAuthenticationRequest(String username, String password) {
        // Kept in a field until the reply arrives, so the credentials are saved only after the
        // server accepts them; onRequestFinished clears it on every path.
        mEncodedAuth = NetworkUtils.encodeBasicAuthorization(username, password);

        showProgressView(true);

        DistributionServiceHelper helper = new DistributionServiceHelper("https://login.service.example", AppdataNetworkingHolder.INSTANCE.getAppdataNetworking(), "https://data.service.example/metadata/compat/preview/%s", "");
        helper.performAuthenticateRequestWithBasicAuthorization(NetworkUtils.encodeBasicAuthorization(username, password), this);
    }

    @Override
    public void onRequestFinished(URLDownload download, boolean success, Exception exception) {
        // Read before the success check because the failure branch also needs it to tell a 401
        // apart from other errors.
        int httpStatusCode = download.getHttpStatusCode();
        if (success && httpStatusCode == 200) {
            try {
                byte[] data = download.getDownloadedBytes();
                String jsonString = new String(data, Charset.forName("UTF-8"));
                JSONObject jsonObject = new JSONObject(jsonString);
                // getBoolean throws JSONException when the key is missing or not a boolean, which
                // ends in the connection-error alert below.
                boolean authenticated = jsonObject.getBoolean("authenticated");

                if (authenticated) {
                    // Parses the accounts so that a malformed response fails before it is stored
                    getFirstAccount(jsonObject);
                    // AccountPickerActivity later reads this same key to build its list of
                    // accounts.
                    mUserProfile.setString("preview.authResponse", jsonString);
                    mUserProfile.setBasicAuthorization(mEncodedAuth);
                    showProgressView(false);
                    finishWithOkResult();
                } else {
                    showProgressView(false);
                    showExceptionAsAlert(mLocaleContext.getString(R.string.ui_error_incorrect_password), null);
                }
            } catch (JSONException e) {
                Log.error("parsing response to json failed", e);
                showProgressView(false);
                String title = mLocaleContext.getString(R.string.ui_error_connection_error);
                // For example, a reply with an empty accounts array makes getFirstAccount throw
                // "no accounts", so the alert title becomes the connection-error text followed by
                // ": no accounts".
                String message = e.getLocalizedMessage();

                if (message != null) {
                    title += ": " + message;
                }

                showExceptionAsAlert(title, null);
            }
        } else {
            showProgressView(false);

            if (httpStatusCode == 401) {
                showExceptionAsAlert(mLocaleContext.getString(R.string.ui_error_incorrect_password), null);
            } else {
                showExceptionAsAlert(mLocaleContext.getString(R.string.ui_error_connection_error), null);
            }
        }

        // Cleared after every outcome, so the encoded credentials don't stay in memory after a
        // failed attempt.
        mEncodedAuth = null;
    }

    /**
     * Returns the alphabetically first account, since accountsFrom sorts the list, and treats an
     * empty list as a malformed response by throwing.
     */
    private Account getFirstAccount(JSONObject jsonObject) throws JSONException {
        List<Account> accounts = Account.accountsFrom(jsonObject, this);
        if (accounts.isEmpty()) {
            throw new JSONException("no accounts");
        }
        return accounts.get(0);
    }
}
