/*
 * Shows the app's license text by loading the raw licenses resource as a string into one text
 * view. startLaunchActivityIfNeeded receives the saved state before the superclass onCreate runs,
 * so restoration handling comes before any layout work.
 */
package fi.selbenix.maggio.library.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.ctinsider.newsapp.R;

import fi.selbenix.common.Helpers;
import fi.selbenix.maggio.library.ActivityRestorationKt;

public final class LegalInformationActivity extends OrientationControlActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityRestorationKt.startLaunchActivityIfNeeded(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.m_activity_legal_information);

        TextView legalInformationTextView = findViewById(R.id.legalInformationTextView);
        legalInformationTextView.setText(Helpers.loadRawStringResource(LegalInformationActivity.this, R.raw.licenses));
    }
}
