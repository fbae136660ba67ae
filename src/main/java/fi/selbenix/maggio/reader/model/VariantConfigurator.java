/*
 * Builds the ordered list of variant names for this device from one configuration value: a
 * smallest screen width of 600 dp or more picks android-tablet, anything less picks android-phone.
 * For example, 411 dp gives android-phone, then android.
 */
package fi.selbenix.maggio.reader.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The app variants this device can use, best first: the tablet or phone variant, then the
 * general one.
 */
public final class VariantConfigurator {
    private VariantConfigurator() {
    }

    public static List<String> buildPrioritizedSupportedVariantsList(Context context) {
        List<String> variants = new ArrayList<>();
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        variants.add(isTablet ? "android-tablet" : "android-phone");
        variants.add("android");
        return variants;
    }
}
