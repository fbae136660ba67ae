/*
 * Resolves string resources in a fixed locale. With no preferred locale it uses the given context.
 * Otherwise it uses a configuration context built from a copy of the current configuration with
 * only the locale replaced.
 */
package fi.selbenix.editions.internal.util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.Locale;

/**
 * The app's strings in its chosen locale. Without a preferred locale the device locale is used.
 */
public class LocaleContext {
    private final Context mContext;
    private final Locale mLocale;

    public LocaleContext(@NonNull Context context, @Nullable Locale preferredLocale) {
        if (preferredLocale == null) {
            mContext = context;
            // The default locale is read once, here, so getLocale does not follow later changes of
            // the default.
            mLocale = Locale.getDefault();
        } else {
            // Copying the configuration keeps its other settings for the new context.
            Configuration configuration = new Configuration(context.getResources().getConfiguration());
            configuration.setLocale(preferredLocale);
            mContext = context.createConfigurationContext(configuration);
            mLocale = preferredLocale;
        }
    }

    @NonNull
    public String getString(@StringRes int resId) {
        return mContext.getString(resId);
    }

    @NonNull
    public String getString(@StringRes int resId, Object... formatArgs) {
        return mContext.getString(resId, formatArgs);
    }

    @NonNull
    public Locale getLocale() {
        return mLocale;
    }
}
