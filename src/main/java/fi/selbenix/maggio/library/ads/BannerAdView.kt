/*
 * Wraps one ad container in a full-width frame. Once the ad has loaded or preloaded, its view is
 * added as the frame's only child, and its height changes are reported through
 * heightChangeListener. Scroll changes and window attach and detach become didAppear and
 * didDisappear calls on the container, sent only when visibility flips. dispose and
 * invalidateBanner both release the container and remove the child, so a later load can add the
 * view again.
 */
package fi.selbenix.maggio.library.ads

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.ctinsider.newsapp.R
import fi.selbenix.common.AdViewContainer

/**
 * Manages a single banner ad.
 */
@SuppressLint("ViewConstructor")
class BannerAdView(context: Context, private val adViewContainer: AdViewContainer) :
    FrameLayout(context), ViewTreeObserver.OnScrollChangedListener {
    /**
     * Last visibility sent to the container; it starts false, so nothing is sent until the ad is
     * first seen.
     */
    private var previousVisibilityStatus = false
    private var onLayoutChangeListener: OnLayoutChangeListener? = null
    var heightChangeListener: ((Int) -> Unit)? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    private fun addAdViewAsSubviewIfPossible() {
        // Load and preload callbacks may both arrive; this keeps the ad view from being added
        // twice.
        if (childCount > 0) return

        val actualAdView = adViewContainer.getView()
        if (actualAdView != null) {
            val adViewLayoutParams = actualAdView.layoutParams
            val layoutHeight = adViewLayoutParams?.height ?: 0
            // Spacing is added only for a view that takes room. A view 1 pixel high with a layout
            // height of 1 gets no bottom padding, while one set to wrap_content does.
            if (actualAdView.height > 1 || layoutHeight > 1 || layoutHeight == LayoutParams.WRAP_CONTENT) {
                val paddingBottom = context.resources.getDimensionPixelSize(R.dimen.m_list_news_vertical_spacing)
                setPadding(0, 0, 0, paddingBottom)
            }

            // Drops the previous listener so the ad view never carries two.
            onLayoutChangeListener?.let {
                actualAdView.removeOnLayoutChangeListener(it)
            }

            onLayoutChangeListener = object : OnLayoutChangeListener {
                var firstPass = true

                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    val currentHeight = bottom - top
                    val previousHeight = oldBottom - oldTop

                    // The first layout always reports, even when the height stays the same, e.g.
                    // 250 to 250; later layouts report only on a change.
                    if (currentHeight != previousHeight || firstPass) {
                        firstPass = false
                        heightChangeListener?.invoke(currentHeight)
                    }
                }
            }

            actualAdView.addOnLayoutChangeListener(onLayoutChangeListener)
            addView(actualAdView)
        }
    }

    private fun forwardVisibilityState() {
        if (this.childCount == 0) return

        val visible = isAdVisible()
        if (visible == previousVisibilityStatus) return

        if (visible) {
            adViewContainer.didAppear()
        } else {
            adViewContainer.didDisappear()
        }

        previousVisibilityStatus = visible
    }

    private fun isAdVisible(): Boolean {
        return adViewContainer.getView()?.getGlobalVisibleRect(Rect()) ?: false
    }

    /**
     * Unlike invalidateBanner, this also tells the height listener the banner is now 0 high.
     */
    fun dispose() {
        adViewContainer.dispose()
        setPadding(0, 0, 0, 0)
        removeAllViews()
        heightChangeListener?.invoke(0)
    }

    fun invalidateBanner() {
        adViewContainer.dispose()
        setPadding(0, 0, 0, 0)
        removeAllViews()
    }

    /**
     * True once the banner has any parent, whether or not it is on screen.
     */
    fun isInAVisiblePosition(): Boolean {
        return this.parent != null
    }

    fun load() {
        adViewContainer.load {
            addAdViewAsSubviewIfPossible()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnScrollChangedListener(this)
        forwardVisibilityState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnScrollChangedListener(this)
        forwardVisibilityState()
    }

    override fun onScrollChanged() {
        forwardVisibilityState()
    }

    fun preload() {
        adViewContainer.preload {
            addAdViewAsSubviewIfPossible()
        }
    }
}
