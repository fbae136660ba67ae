/*
 * Checks that the manager starts with no ids, and that saved ids are read back in order by a new
 * manager on the same preferences. This shows the choice lives in the preferences, not in the
 * manager instance.
 */
package fi.selbenix.maggio.library.localnews

import android.app.Application
import android.content.Context
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalNewsFeedIdListManagerTest {

    @Test
    fun picksLocalFeedsAndKeepsTheChoice() {
        val preferences = RuntimeEnvironment.getApplication()
            .getSharedPreferences("local_news", Context.MODE_PRIVATE)
        val manager = LocalNewsFeedIdListManager(preferences)
        // Fresh preferences give an empty array, not null.
        assertArrayEquals(arrayOf<String>(), manager.getIds())

        manager.save(arrayOf("north", "south"))

        assertArrayEquals(arrayOf("north", "south"), LocalNewsFeedIdListManager(preferences).getIds())
    }
}
