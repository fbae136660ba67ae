/*
 * Parses the "accounts" array of a JSON response into Account objects, each holding a display
 * name, a server name and an app identifier, and returns them sorted case-insensitively by name.
 * For each account, the identifier is taken from the "richie_app_ids" object using the first
 * variant, in the order VariantConfigurator lists them for the context, that has an entry there.
 * If no variant matches or the value is null, it falls back to the required "richie_app_id_retina"
 * field.
 */
package fi.selbenix.maggio.library.preview.model;

import android.content.Context;

import fi.selbenix.maggio.reader.model.VariantConfigurator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Comparable<Account> {
    public String name;
    public String server;
    public String richieAppId;

    public static List<Account> accountsFrom(String json, Context context) throws JSONException {
        return accountsFrom(new JSONObject(json), context);
    }

    /**
     * Any missing required key or non-object entry throws JSONException, so one bad entry fails
     * the whole list rather than giving a partial result.
     */
    public static List<Account> accountsFrom(JSONObject jsonObject, Context context) throws JSONException {
        JSONArray tmpAccounts = jsonObject.getJSONArray("accounts");
        ArrayList<Account> accounts = new ArrayList<>(tmpAccounts.length());

        for (int i = 0; i < tmpAccounts.length(); i++) {
            Account account = new Account();

            JSONObject accountJSON = tmpAccounts.getJSONObject(i);

            account.name = accountJSON.getString("name");
            account.server = accountJSON.getString("server_name");
            account.richieAppId = getRichieAppIdentifier(accountJSON, context);

            accounts.add(account);
        }

        Collections.sort(accounts);

        return accounts;
    }

    @Override
    public int compareTo(Account another) {
        // Locale.US keeps the lowercasing the same on every device locale, so "apple" and "Banana"
        // always sort apple first.
        return this.name.toLowerCase(Locale.US).compareTo(another.name.toLowerCase(Locale.US));
    }

    private static String getRichieAppIdentifier(JSONObject accountJSON, Context context) throws JSONException {
        // Stays null when "richie_app_ids" is absent or none of its keys matches a variant, which
        // sends the code to the fallback below.
        String richieAppId = null;

        if (accountJSON.has("richie_app_ids")) {
            JSONObject richieAppIds = accountJSON.getJSONObject("richie_app_ids");
            List<String> variants = VariantConfigurator.buildPrioritizedSupportedVariantsList(context);

            for (String variant : variants) {
                if (richieAppIds.has(variant)) {
                    richieAppId = richieAppIds.getString(variant);
                    break;
                }
            }
        }

        // A JSON null read with getString arrives as the text "null", so an explicit null entry
        // counts as no identifier and also falls back.
        if (richieAppId == null || richieAppId.equals("null")) {
            richieAppId = accountJSON.getString("richie_app_id_retina");
        }

        return richieAppId;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
