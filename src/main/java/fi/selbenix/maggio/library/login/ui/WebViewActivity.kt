/*
 * Displays one URL in a web view with JavaScript enabled, under a title passed in the launch
 * intent, and the up button finishes the activity. Callers build that intent with the companion's
 * intent function, which sets both extras that onCreate reads back.
 */
package fi.selbenix.maggio.library.login.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import fi.selbenix.maggio.library.standalone.databinding.MActivityWebLoginBinding

/**
 * Shows one web page (such as the sign-out page) under the given title; back closes it.
 */
class WebViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MActivityWebLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Without a title extra, the title is set to null.
        title = intent.getStringExtra(EXTRA_TITLE)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.loginWebView.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this web view instead of handing the
        // link to another app.
        binding.loginWebView.webViewClient = WebViewClient()
        // Without a URL extra nothing is loaded, so the page stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { binding.loginWebView.loadUrl(it) }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    companion object {
        private const val EXTRA_URL = "fi.selbenix.maggio.library.login.ui.WebViewActivity.URL"
        private const val EXTRA_TITLE = "fi.selbenix.maggio.library.login.ui.WebViewActivity.TITLE"

        fun intent(activity: Activity, url: String, title: String): Intent =
            Intent(activity, WebViewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }
}
