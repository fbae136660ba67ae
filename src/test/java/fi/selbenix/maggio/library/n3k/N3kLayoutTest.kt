/*
 * Checks the n3k layout engine without the app. A JSON layout spec is parsed by Gson into a
 * LayoutSpecification. A driver built from that spec lays out three articles in a view 320 wide.
 * The test compares the resulting row frames and child frames with values worked out from the
 * spec. A second test runs one expression through evaluate with the standard functions and expects
 * a RunError.
 */
package fi.selbenix.maggio.library.n3k

import com.google.gson.Gson
import fi.selbenix.ads.interfaces.Clock
import fi.selbenix.common.appconfig.n3k.ExpressionParser
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.news.NewsArticle
import fi.selbenix.maggio.library.news.NewsArticleDateFormatting
import fi.selbenix.maggio.library.news.NewsItem
import java.util.Date
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class N3kLayoutTest {
    // Read as the app config reads it, through Gson.
    private val spec = Gson().fromJson(
        """
        {
          "screenLayouts": [{ "conditional": "self.view.width > 0" }],
          "bindings": [{ "bindings": { "step": 10 } }],
          "articleLayouts": [{
            "conditional": "self.article.title != 'skip'",
            "content": {
              "padding": 10,
              "content": [
                { "type": "rectangle", "id": "bar", "height": "50 + step * self.articleInfo.indexInFeed", "backgroundColor": "#ff0000" },
                { "type": "rectangle", "width": 20, "height": 4, "x": "bar.x + 5", "y": "bar.maxY + 2" }
              ]
            }
          }]
        }
        """,
        LayoutSpecification::class.java,
    )

    /**
     * All three lookups return null, so neither test can resolve an asset.
     */
    private val assetAccess = AssetAccess({ null }, { null }, { null })

    @Test
    fun laysOutThreeArticlesInRows() {
        val articles: Array<NewsItem> = (1..3).map { NewsArticle(JSONObject(mapOf("id" to "a$it", "title" to "Article $it"))) }.toTypedArray()
        LocaleContextHolder.configure(RuntimeEnvironment.getApplication(), null)
        val dateFormatting = object : NewsArticleDateFormatting {
            override fun formatDate(article: NewsArticle): String? = null
        }
        // A fixed clock and a formatter that returns null for every article keep the layout
        // independent of the current time and of any date text.
        val factory = DriverFactory(dateFormatting, Clock { Date(0) }, TypefaceMetrics())
        val viewInfo = ViewInfo(ColorMode.LIGHT, 1.0, LayoutRect(0.0, 0.0, 320.0, 600.0))
        val driver = factory.makeDriver(assetAccess, spec, StylingLog(useLogging = false), 1.0, viewInfo)!!

        // None of the articles is titled 'skip', so all three pass the article conditional. The
        // view's width of 320 passes the screen conditional, and step is 10 from the bindings.
        val rows = driver.process(articles, spec)

        val frames = rows.map { row -> row.single().positionedItem.frame }
        // The bar is 50 + 10 × indexInFeed tall, which gives 50, 60 and 70. The small rectangle
        // sits at bar.maxY + 2 and is 4 tall, and the padding adds 10 above and 10 below. For the
        // first article that is 10 + 50 + 2 + 4 + 10 = 76. The second is 86 tall and starts at y
        // 76; the third is 96 tall and starts at 76 + 86 = 162.
        assertEquals(listOf(LayoutRect(0.0, 0.0, 320.0, 76.0), LayoutRect(0.0, 76.0, 320.0, 86.0), LayoutRect(0.0, 162.0, 320.0, 96.0)), frames)
        val children = rows[0][0].positionedItem.children.map { it.frame }
        // Children are placed relative to the article. The bar spans 320 minus 10 of padding on
        // each side, which is 300. The rectangle's x is bar.x + 5 = 15, and its y is 10 + 50 + 2 =
        // 62.
        assertEquals(listOf(LayoutRect(10.0, 10.0, 300.0, 50.0), LayoutRect(15.0, 62.0, 20.0, 4.0)), children)
    }

    @Test(expected = RunError.ParameterConversionFailure::class)
    fun reportsAFunctionsBadArgumentAsRunError() {
        val context = DefaultContext(
            assetAccess, DateFormatters(emptyMap()), Fonts(emptyList()), ValueScaler(1.0, 1.0),
            MapNamespace(makeStandardFunctionsMap()), TypefaceMetrics(),
        )
        // The test passes only if evaluate throws ParameterConversionFailure for the string
        // argument 'seven'.
        evaluate(ExpressionParser.parse("zeroPad('seven', 3)"), context)
    }
}
