/*
 * Shows a single-choice list of accounts parsed from the stored "preview.authResponse" string, and
 * pre-checks the account whose server matches the current app config's serverName. Tapping a row
 * shows the progress bar and asks AuthorUtils to switch to that account. Its callback opens
 * LibraryActivity and finishes this screen on success, or shows a toast on failure, and hides the
 * progress bar in both cases. AccountAdapter turns the stored response into rows and falls back to
 * an empty list when the response is empty or can't be parsed.
 */
package fi.selbenix.maggio.library.preview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ctinsider.newsapp.R;

import fi.selbenix.common.Log;
import fi.selbenix.maggio.library.UserProfile;
import fi.selbenix.maggio.library.io.model.AppConfig;
import fi.selbenix.maggio.library.preview.model.Account;
import fi.selbenix.maggio.library.preview.util.AuthorUtils;
import fi.selbenix.maggio.library.ui.LibraryActivity;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class AccountPickerActivity extends Activity {

    private AuthorUtils mAuthorUtils;
    public ListView mListView;
    public View mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One UserProfile supplies the stored auth response and the app config and also backs
        // AuthorUtils, so all three read the same profile.
        UserProfile userProfile = UserProfile.newInstance(this);
        mAuthorUtils = new AuthorUtils(userProfile);

        setContentView(R.layout.m_pick_organization_activity);
        String authResponse = userProfile.getString("preview.authResponse");
        mListView = findViewById(R.id.m_organizations_list_view);

        if (mListView != null) {
            mListView.setAdapter(AccountAdapter.from(this, authResponse));
            mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            AppConfig appConfig = userProfile.getAppConfig();
            // findItemPosition reads the adapter from mListView, so the adapter must be set before
            // this line; with no app config, nothing is pre-checked.
            int position = appConfig != null ? findItemPosition(appConfig.serverName) : -1;

            if (position != -1) {
                mListView.setItemChecked(position, true);
            }

            mListView.setSelection(position);
            // The adapter is read from the list view on each click rather than captured, so the
            // handler always sees the adapter the list currently shows.
            mListView.setOnItemClickListener((parent, view, pos, id) -> onListItemClick((AccountAdapter) mListView.getAdapter(), pos));
        }

        mProgressBar = findViewById(R.id.m_organizations_progress_bar);
        mProgressBar.setVisibility(View.GONE);
    }

    public void onListItemClick(AccountAdapter adapter, int position) {
        Account selected = adapter.getItem(position);

        // A tap is ignored while the progress bar or AuthorUtils is unset, or when the row has no
        // account.
        if (selected != null && mProgressBar != null && mAuthorUtils != null) {
            mProgressBar.setVisibility(View.VISIBLE);
            mAuthorUtils.switchSelectedAccount(AccountPickerActivity.this, selected, AccountPickerActivity.this::onSwitchAccountResult);
        }
    }

    /**
     * Linear scan that returns the first account whose server equals serverName exactly,
     * case-sensitively, and returns -1 when the list view is missing, the name is empty or nothing
     * matches.
     */
    private int findItemPosition(String serverName) {
        ListView listView = mListView;
        if (listView == null) {
            return -1;
        }

        if (TextUtils.isEmpty(serverName)) {
            Log.warn("cannot find position, no serverName given");
            return -1;
        }

        AccountAdapter adapter = (AccountAdapter) listView.getAdapter();
        int adapterCount = adapter.getCount();

        for (int i = 0; i < adapterCount; i++) {
            Account account = adapter.getItem(i);

            if (account != null && account.server.equals(serverName)) {
                Log.verbose("found position %d for serverName %s", i, serverName);
                return i;
            }
        }

        Log.warn("could not find position for %s", serverName);
        return -1;
    }

    private void onSwitchAccountResult(boolean ok) {
        if (ok) {
            startActivity(new Intent(this, LibraryActivity.class));
            finish();
        } else {
            Toast.makeText(AccountPickerActivity.this, "Error loading account config.", Toast.LENGTH_SHORT).show();
        }

        // Runs after both branches, so the progress bar shown in onListItemClick is hidden even
        // when the screen is finishing.
        mProgressBar.setVisibility(View.GONE);
    }

    public static class AccountAdapter extends ArrayAdapter<Account> {

        public AccountAdapter(Context context, List<Account> accounts) {
            super(context, android.R.layout.simple_list_item_single_choice, accounts);
        }

        /**
         * Never returns null: an empty response or a JSONException both produce an adapter over an
         * empty list, so the picker shows no rows instead of failing.
         */
        public static AccountAdapter from(Context context, String authResponse) {
            if (TextUtils.isEmpty(authResponse)) {
                Log.warn("no accounts data available");
                return new AccountAdapter(context, Collections.emptyList());
            }

            try {
                List<Account> accounts = Account.accountsFrom(authResponse, context);
                return new AccountAdapter(context, accounts);
            } catch (JSONException e) {
                Log.error("parsing accounts from author response failed", e);
                return new AccountAdapter(context, Collections.emptyList());
            }
        }
    }
}
