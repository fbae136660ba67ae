/*
 * Feeds one message straight into the app's notifications manager and follows it through the
 * system. A notification is posted, and the message's task id is posted to the acknowledge
 * endpoint. The notification's tap intent is then replayed through LaunchActivity, LibraryActivity
 * and NewsArticleActivity. Each step builds the next activity from the intent the previous one
 * started, read from its shadow.
 */
package fi.selbenix.maggio.library.notifications

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.google.firebase.messaging.RemoteMessage
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.news.NewsArticleActivity
import fi.selbenix.maggio.library.news.NewsFeedProviderFactoryHolder
import fi.selbenix.maggio.library.ui.LaunchActivity
import fi.selbenix.maggio.library.ui.LibraryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import stubs.host.Device
import stubs.server.LocalServer

/**
 * A received message is acknowledged to the push server and shows a notification; its tap opens
 * the article the message names.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun tappedNotificationOpensItsArticle() {
        val factory = NewsFeedProviderFactoryHolder.factory
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK && NewsFeedProviderFactoryHolder.factory !== factory })
        val manager = NotificationsManagerHolder.notificationsManager
        // The message data holds a task id the acknowledgement must carry, the notification's
        // text, and the item id of the article to open.
        val data = Bundle().apply {
            putString("task_id", "task-1")
            putString("title", "Harbor news")
            putString("body", "The harbor is open again")
            putString(NotificationAlertPresenter.KEY_PUBLISHER_ITEM_ID, "top-1")
        }
        // The manager gets the message directly, with no messaging service in between.
        manager.processMessage(RemoteMessage(data))
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(Device.idleUntil { notifications.allNotifications.isNotEmpty() })
        // The local server records the POSTs it receives. This one must go to the acknowledge path
        // with the task id in its body.
        assertTrue(Device.idleUntil { server.posts.any { it.path == "/v1/acknowledge" && "task-1" in it.body } })

        // The tap starts the launch screen, which hands the message's extras to the library.
        val tap = shadowOf(notifications.allNotifications.first().contentIntent).savedIntent
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, tap).setup().get()
        // Peeking leaves the intent queued, so the next line can take it.
        assertTrue(Device.idleUntil { shadowOf(launch).peekNextStartedActivity() != null })
        val library = Robolectric.buildActivity(LibraryActivity::class.java, shadowOf(launch).nextStartedActivity).setup().get()
        assertTrue(Device.idleUntil { shadowOf(library).peekNextStartedActivity() != null })
        val opened = shadowOf(library).nextStartedActivity
        assertEquals(NewsArticleActivity::class.java.name, opened.component!!.className)
        val article = Robolectric.buildActivity(NewsArticleActivity::class.java, opened).setup().get()
        // The opened article must be top-1's, shown in a web view.
        assertTrue(Device.idleUntil {
            views(article.window.decorView).filterIsInstance<WebView>().any { shadowOf(it).lastLoadDataWithBaseURL?.data?.contains("Harbor reopens after storm") == true }
        })
    }

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
