/*
 * Builds the legal information screen on its own under a plain Application, so no app start-up or
 * stub server is involved, and looks for the licence text in its text view.
 */
package fi.selbenix.maggio.library.ui

import android.app.Application
import android.widget.TextView
import com.ctinsider.newsapp.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The settings page's legal information screen shows the licences text. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegalInformationTest {
    @Test
    fun showsTheLicences() {
        val activity = Robolectric.buildActivity(LegalInformationActivity::class.java).setup().get()
        val text = activity.findViewById<TextView>(R.id.legalInformationTextView).text.toString()
        // The whole text is the failure message.
        assertTrue(text, text.contains("Apache License"))
    }
}
