package fi.selbenix.maggio.library.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ctinsider.newsapp.R

/**
 * AppCompatActivity that provides tweakable control over the screen orientation. Gives the option to
 * support all the device supported orientations regardless of the gravity or set the default orientation for
 * the phone to be only on portrait.
 */
open class OrientationControlActivity : AppCompatActivity() {
    /**
     * Only a device_type resource exactly equal to "phone" counts, and resource qualifiers can
     * give it a different value per device.
     */
    private val isPhone get() = resources.getString(R.string.device_type) == DEFAULT_DEVICE_TYPE

    fun enableFullOrientationSupport() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun hideActionBar() {
        supportActionBar?.hide()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs on every creation, so an earlier enableFullOrientationSupport call is undone when
        // the activity is recreated.
        setDefaultOrientationSupport()
    }

    fun setDefaultOrientationSupport() {
        if (isPhone) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            enableFullOrientationSupport()
        }
    }

    fun showActionBar() {
        supportActionBar?.show()
    }

    companion object {
        private const val DEFAULT_DEVICE_TYPE = "phone"
    }
}
