/*
 * The flow: onCreate lays out the form from the login view configuration and adds a sign-in
 * button. A tap calls performAuthenticationRequest, which shows the progress view and queues the
 * request. The listener moves to the UI thread for onAuthenticationFinished, which hides the
 * progress view and then either stores the credentials and finishes, or shows an alert. Subclasses
 * can reach the protected fields and override the progress, alert and finish hooks.
 */
package fi.selbenix.maggio.library.login.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ctinsider.newsapp.R;

import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONObject;

import fi.selbenix.common.Log;
import fi.selbenix.common.networking.NetworkUtils;
import fi.selbenix.common.urldownload.URLDownload;
import fi.selbenix.editions.internal.util.LocaleContext;
import fi.selbenix.editions.internal.util.LocaleContextHolder;
import fi.selbenix.maggio.library.NativeRequestQueueProvider;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.LoginViewConfiguration;
import fi.selbenix.maggio.library.standalone.databinding.MActivityLoginBinding;

/**
 * The sign-in form. The credentials go as basic authorization in a POST to the login view's
 * login_url; a 200 answer of {"authenticated": true} signs the user in, anything else is shown as
 * an error. The result is RESULT_OK only after a sign-in.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * Made fresh for this activity in onCreate; the sign-in result is written through it.
     */
    protected UserProfile mUserProfile;
    protected LocaleContext mLocaleContext;
    protected MActivityLoginBinding mBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserProfile = UserProfile.newInstance(this);
        mLocaleContext = LocaleContextHolder.INSTANCE.getLocaleContext();
        mBinding = MActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        LoginViewConfiguration configuration = mUserProfile.getLoginViewConfiguration(mLocaleContext);
        // The configured title wins; without a configuration or a title, the localized default
        // sign-in title is used.
        mBinding.mTitle.setText(configuration != null && configuration.getTitle() != null
                ? configuration.getTitle() : mLocaleContext.getString(R.string.ui_sign_in_button_title));
        String information = configuration != null ? configuration.getInformation() : null;
        // An empty or missing information text hides its whole container, not just the text.
        mBinding.mGenericInformationContainer.setVisibility(TextUtils.isEmpty(information) ? View.GONE : View.VISIBLE);
        mBinding.mGenericInformation.setText(information);
        // This form uses only the e-mail and password fields; the extra fields stay hidden.
        mBinding.mField3.setVisibility(View.GONE);
        mBinding.mField4.setVisibility(View.GONE);
        mBinding.mField5.setVisibility(View.GONE);
        mBinding.mField6.setVisibility(View.GONE);

        // Built in code rather than taken from the layout; the field texts are read only when it
        // is tapped.
        Button signInButton = new Button(this);
        signInButton.setText(mLocaleContext.getString(R.string.ui_login_sign_in));
        signInButton.setOnClickListener(v -> performAuthenticationRequest(
                String.valueOf(mBinding.mEmail.getText()), String.valueOf(mBinding.mPassword.getText())));
        mBinding.mBottomButtons.addView(signInButton);
        showProgressView(false);
    }

    public void performAuthenticationRequest(String username, String password) {
        LoginViewConfiguration configuration = mUserProfile.getLoginViewConfiguration(mLocaleContext);
        String loginUrl = configuration != null ? configuration.getLoginUrl() : null;
        URL url;
        try {
            // A null login_url also makes new URL throw, so a missing and a malformed URL both end
            // in the connection error alert, showing the exception's message.
            url = new URL(loginUrl);
        } catch (Exception e) {
            Log.error("No login URL in the app config", e);
            showExceptionAsAlert(mLocaleContext.getString(R.string.ui_error_connection_error), e);
            return;
        }
        // Progress is shown only after the URL has parsed, so a bad URL leaves the form usable.
        showProgressView(true);
        URLDownload download = NativeRequestQueueProvider.getNativeRequestQueue().getUrlDownloadFactory().downloadToMemory(url);
        download.setRequestMethod(URLDownload.RequestMethod.POST);
        // The typed credentials go in the header in NetworkUtils' encoding, and that same encoding
        // is what gets stored after a sign-in.
        download.setRequestHeader("Authorization", NetworkUtils.encodeBasicAuthorization(username, password));
        download.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload completed, boolean success, Exception error) {
                // The download may complete off the UI thread, so the result is handled through
                // runOnUiThread; username and password are carried along so they can be stored.
                runOnUiThread(() -> onAuthenticationFinished(completed, success, username, password));
            }
        });
        NativeRequestQueueProvider.getNativeRequestQueue().queueDownload(download);
    }

    private void onAuthenticationFinished(URLDownload download, boolean success, String username, String password) {
        showProgressView(false);
        // Read before the success check, so a failed download with a 401 or 403 still shows the
        // password error.
        int status = download.getHttpStatusCode();
        if (success && status == 200) {
            try {
                JSONObject response = new JSONObject(new String(download.getDownloadedBytes(), Charset.forName("UTF-8")));
                // A 200 answer that lacks authenticated, has it false or isn't JSON falls through
                // to the incorrect password alert.
                if (response.optBoolean("authenticated", false)) {
                    // Credentials are stored only here, after the server has confirmed them and
                    // before the activity finishes.
                    mUserProfile.setBasicAuthorization(NetworkUtils.encodeBasicAuthorization(username, password));
                    mUserProfile.setUserName(username);
                    finishWithOkResult();
                    return;
                }
            } catch (Exception e) {
                Log.error("Unreadable sign-in response", e);
            }
            showExceptionAsAlert(mLocaleContext.getString(R.string.ui_error_incorrect_password), null);
        } else if (status == 401 || status == 403) {
            showExceptionAsAlert(mLocaleContext.getString(R.string.ui_error_incorrect_password), null);
        } else {
            showExceptionAsAlert(mLocaleContext.getString(R.string.ui_error_connection_error), null);
        }
    }

    protected void showProgressView(boolean show) {
        mBinding.mLoginProgress.setVisibility(show ? View.VISIBLE : View.GONE);
        mBinding.mLoginForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    protected void showExceptionAsAlert(String title, Throwable throwable) {
        // Skipped once the activity is finishing, so a late result after the user has left shows
        // nothing.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(title);
        // The title carries the main text; the exception's message is added only when there is
        // one.
        if (throwable != null && throwable.getLocalizedMessage() != null) {
            builder.setMessage(throwable.getLocalizedMessage());
        }
        builder.setPositiveButton(mLocaleContext.getString(R.string.ui_neutral_button_title), null).show();
    }

    protected void finishWithOkResult() {
        // RESULT_OK is set before finish so the caller receives it.
        setResult(Activity.RESULT_OK);
        finish();
    }
}
