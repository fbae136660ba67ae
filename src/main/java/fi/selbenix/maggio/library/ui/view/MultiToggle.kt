/*
 * Builds a horizontal row of equal-width text options. setToggleButtons rebuilds the options, taps
 * go through onToggleTapped, and every change of selection or color repaints all options through
 * showSelection. The selected index and the indicator color are the only state, and selecting from
 * code changes the look without telling the listener.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of mutually exclusive options. The selected one is drawn in the indicator color; tapping
 * another option selects it and tells the listener.
 */
class MultiToggle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun interface SelectionListener {
        fun onSelectionChanged(newIndex: Int)
    }

    private var selectionListener: SelectionListener? = null
    /**
     * -1 means nothing is selected; any index outside the children also leaves every option
     * unhighlighted.
     */
    private var selectedIndex = -1
    private var selectedIndicatorColor = Color.BLACK

    init {
        orientation = HORIZONTAL
    }

    /** Replaces the options; none is selected afterwards. */
    fun setToggleButtons(vararg titles: String) {
        removeAllViews()
        selectedIndex = -1
        // 8dp in pixels, so on a density 2.0 screen this is 16 px on every side.
        val padding = (8 * resources.displayMetrics.density).toInt()
        titles.forEachIndexed { index, title ->
            addView(TextView(context).apply {
                text = title
                gravity = Gravity.CENTER
                setPadding(padding, padding, padding, padding)
                // Each click listener captures its own position, so tapping the third option
                // reports 2.
                setOnClickListener { onToggleTapped(index) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        // Paints the new options as unselected, in the current indicator color.
        showSelection()
    }

    fun setSelectionListener(listener: SelectionListener?) {
        selectionListener = listener
    }

    fun setSelectedIndicatorColor(color: Int) {
        selectedIndicatorColor = color
        showSelection()
    }

    /** Selects without telling the listener. */
    fun setSelected(index: Int) {
        selectedIndex = index
        showSelection()
    }

    private fun onToggleTapped(index: Int) {
        // Tapping the option that is already selected neither repaints nor calls the listener.
        if (index == selectedIndex) return
        setSelected(index)
        selectionListener?.onSelectionChanged(index)
    }

    private fun showSelection() {
        for (i in 0 until childCount) {
            val toggle = getChildAt(i) as TextView
            val selected = i == selectedIndex
            toggle.setBackgroundColor(if (selected) selectedIndicatorColor else Color.TRANSPARENT)
            // The selected option gets white text on the indicator color; the others get
            // indicator-colored text on a transparent background.
            toggle.setTextColor(if (selected) Color.WHITE else selectedIndicatorColor)
            toggle.isSelected = selected
        }
    }
}
