/*
 * Recycles the views that news layouts are built from, so they can be reused instead of created
 * again. returnViewHierarchy walks a view tree depth-first. Each view type it recognises is
 * detached from its parent, reset and pushed onto its own list. The dequeue methods pop the most
 * recently returned view of that kind, or build a new one with the pool's context. Every list
 * access asserts the main thread, so returning and dequeuing must both happen there. Views of
 * types the `when` does not match are neither detached nor pooled.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.view.children
import fi.selbenix.common.Assertions.assertMainThread
import fi.selbenix.maggio.library.ads.BannerAdView
import fi.selbenix.maggio.library.n3k.removeFromParent

class News3000ViewPool(private val context: Context) {

    /**
     * Each list is used as a stack of detached, reset views of one kind: returns append to the end
     * and dequeues take from the end.
     */
    private val imageViews = ArrayList<NewsImageView>()

    private val gradientViews = ArrayList<GradientView>()

    private val wrappedLabels = ArrayList<LabelWrapper>()

    /**
     * Only PlainCardView instances reach this list, through the PlainCardView branch of
     * returnViewHierarchy.
     */
    private val styleViews = ArrayList<CardView>()

    private val views = ArrayList<FrameLayout>()

    fun returnViewHierarchy(view: View) {
        // Returning early leaves a banner, and anything inside it, attached to its parent and out
        // of every list.
        if (view is BannerAdView) {
            // BannerAdView is not recycled
            return
        }
        when (view) {
            is GradientView -> returnGradientView(view)
            is NewsImageView -> returnImageView(view)
            is LabelWrapper -> returnWrappedLabel(view)
            is PlainCardView -> {
                // Copy the children first, returning them removes them from this view
                val children = view.children.toList()
                for (childView in children) {
                    returnViewHierarchy(childView)
                }
                // The container is returned only after its children, so it is already empty when
                // it is reset and pooled.
                returnStyleView(view)
            }
            is PlainFrameLayout -> {
                val children = view.children.toList()
                for (childView in children) {
                    returnViewHierarchy(childView)
                }
                returnView(view)
            }
        }
    }

    private fun returnImageView(imageView: NewsImageView) {
        assertMainThread()
        imageView.removeFromParent()
        // cancel() runs whether or not the view is kept, so a view dropped because its list is
        // full is still cancelled.
        imageView.cancel()
        // With 20 views already pooled, the 21st is detached but not stored and is left for
        // garbage collection.
        if (imageViews.size < MAX_SIZE) {
            // The image and background are cleared so a reused view does not show the previous
            // article's picture.
            imageView.imageView.setImageDrawable(null)
            imageView.imageView.setBackgroundColor(Color.TRANSPARENT)
            imageViews.add(imageView)
        }
    }

    private fun returnGradientView(gradientView: GradientView) {
        assertMainThread()
        gradientView.removeFromParent()
        // Gradient views are pooled without any reset of their state.
        if (gradientViews.size < MAX_SIZE) {
            gradientViews.add(gradientView)
        }
    }

    private fun returnWrappedLabel(wrappedLabel: LabelWrapper) {
        assertMainThread()
        wrappedLabel.removeFromParent()
        if (wrappedLabels.size < MAX_SIZE) {
            wrappedLabel.label.text = null
            wrappedLabel.setBackgroundColor(Color.TRANSPARENT)
            wrappedLabels.add(wrappedLabel)
        }
    }

    private fun returnStyleView(styleView: CardView) {
        assertMainThread()
        styleView.removeFromParent()
        if (styleViews.size < MAX_SIZE) {
            styleView.setCardBackgroundColor(Color.TRANSPARENT)
            styleView.radius = 0.0f
            styleViews.add(styleView)
        }
    }

    private fun returnView(view: FrameLayout) {
        assertMainThread()
        view.removeFromParent()
        if (views.size < MAX_SIZE) {
            view.setBackgroundColor(Color.TRANSPARENT)
            views.add(view)
        }
    }

    fun dequeueLabelWrapper(): LabelWrapper {
        assertMainThread()
        return if (wrappedLabels.isEmpty()) {
            LabelWrapper(context)
        } else {
            // The view comes back already detached and reset by its return method, so the caller
            // can add it to a new parent straight away.
            wrappedLabels.removeLast()
        }
    }

    fun dequeueImageView(): NewsImageView {
        assertMainThread()
        return if (imageViews.isEmpty()) {
            NewsImageView(context)
        } else {
            imageViews.removeLast()
        }
    }

    fun dequeueGradientView(): GradientView {
        assertMainThread()
        return if (gradientViews.isEmpty()) {
            GradientView(context)
        } else {
            gradientViews.removeLast()
        }
    }

    fun dequeueStyleView(): CardView {
        assertMainThread()
        return if (styleViews.isEmpty()) {
            PlainCardView(context)
        } else {
            styleViews.removeLast()
        }
    }

    fun dequeueView(): FrameLayout {
        assertMainThread()
        return if (views.isEmpty()) {
            PlainFrameLayout(context)
        } else {
            views.removeLast()
        }
    }

    private companion object {
        /**
         * The cap applies to each of the five lists on its own, so at most 100 views are held in
         * total.
         */
        private const val MAX_SIZE = 20
    }
}
