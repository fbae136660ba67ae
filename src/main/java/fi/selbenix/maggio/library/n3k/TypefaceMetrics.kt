/*
 * Caches Paint font metrics per descriptor, measured with the descriptor's typeface and its size
 * as the text size.
 */
package fi.selbenix.maggio.library.n3k

import android.graphics.Paint
import java.util.concurrent.ConcurrentHashMap

class TypefaceMetrics {
    private val cache = ConcurrentHashMap<FontDescriptor, Paint.FontMetrics>()

    fun metricsForFontDescriptor(descriptor: FontDescriptor): Paint.FontMetrics {
        // Under contention the block may run more than once, but one stored value is returned.
        return cache.getOrPut(descriptor) {
            Paint().apply {
                typeface = descriptor.typeface
                textSize = descriptor.size.toFloat()
            }.fontMetrics
        }
    }
}
