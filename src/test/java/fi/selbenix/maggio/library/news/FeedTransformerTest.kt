/*
 * Runs FeedTransformer with two filter scripts on one small feed JSON and checks the string each
 * run returns.
 */
package fi.selbenix.maggio.library.news

import android.app.Application
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The config's feed filter script runs on the feed JSON; a failing script leaves the feed as it was. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FeedTransformerTest {
    private val feed = """{"articles": [{"title": "Storm", "section": "news"}, {"title": "Derby", "section": "sports"}]}"""

    @Test
    fun filterScriptShapesTheFeed() {
        val filter = "function filter(id, feed) { feed.articles = feed.articles.filter(function (a) { return a.section == id; }); return feed; }"
        // The id passed to the script is "sports", so the filter keeps only the Derby article.
        val filtered = JSONObject(FeedTransformer(filter).transform(feed, "sports")).getJSONArray("articles")
        assertEquals(1, filtered.length())
        assertEquals("Derby", filtered.getJSONObject(0).getString("title"))

        // A script that throws yields the input string unchanged, compared character for
        // character.
        assertEquals(feed, FeedTransformer("function filter(id, feed) { throw 'broken'; }").transform(feed, "sports"))
    }
}
