/*
 * Shows an ImageView that fills a card, and uses a cancel token as the Picasso tag for its loads.
 * cancel() cancels the token and its tagged requests, then installs a fresh token for later loads.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.widget.ImageView
import androidx.cardview.widget.CardView
import fi.selbenix.maggio.library.util.PicassoHolder

class NewsImageView(context: Context) : CardView(context) {
    val imageView = ImageView(context)
    var cancelToken = CancelToken()
        private set

    init {
        addView(imageView)
        imageView.layoutParams.let {
            it.width = LayoutParams.MATCH_PARENT
            it.height = LayoutParams.MATCH_PARENT
        }
    }

    fun cancel() {
        cancelToken.cancel()
        // blockingGet waits for the Picasso instance, so the caller's thread may block.
        val picasso = PicassoHolder.picasso.blockingGet()
        picasso.cancelTag(cancelToken)
        cancelToken = CancelToken()
    }
}
