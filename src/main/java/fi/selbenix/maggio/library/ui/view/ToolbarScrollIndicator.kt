/*
 * Draws a scroll position bar for a toolbar layout that is split into numSteps equal slots. The
 * bar is painted directly onto the foreground canvas, and the inflated m_scroll_indicator child is
 * kept invisible. That child supplies only the bar's colour and its top and bottom edges.
 * updateIndicator turns numSteps, currentStep and the measured width into xIndicator and
 * indicatorWidth. It runs on every layout and whenever the step count or the current step changes.
 * setScrollIndicatorProgress moves xIndicator between two steps without changing currentStep.
 */
package fi.selbenix.maggio.library.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.ctinsider.newsapp.R

import fi.selbenix.common.Helpers

import kotlin.math.floor
import kotlin.math.max

@Suppress("ViewConstructor")
class ToolbarScrollIndicator : RelativeLayout {

	private val scrollIndicator: View
	var numSteps = 0
		set(value) {
			// Each new step count recomputes the bar geometry and redraws at once, because
			// otherwise the bar would keep its old geometry until the next layout.
			field = value
			updateIndicator()
			invalidate()
		}
	private var currentStep = 0
	private var xIndicator = 0
	private var indicatorWidth = 0

	private val paint = Paint()

	constructor(context: Context) : super(context) {
		inflate(context, R.layout.m_toolbar_with_scroll_indicator, this)
		// A ViewGroup skips its own drawing by default, so without this onDrawForeground would
		// never paint the bar.
		setWillNotDraw(false)
		scrollIndicator = findViewById(R.id.m_scroll_indicator)
		scrollIndicator.alpha = 0f
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		inflate(context, R.layout.m_toolbar_with_scroll_indicator, this)
		setWillNotDraw(false)
		scrollIndicator = findViewById(R.id.m_scroll_indicator)
		scrollIndicator.alpha = 0f
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		inflate(context, R.layout.m_toolbar_with_scroll_indicator, this)
		setWillNotDraw(false)
		scrollIndicator = findViewById(R.id.m_scroll_indicator)
		scrollIndicator.alpha = 0f
	}

	private fun updateIndicator() {
		val indicatorMeasureWidth = measuredWidth.toFloat() / numSteps
		xIndicator = calculateXPositionForStep(currentStep).toInt()
		// The bar is never narrower than 30 dp, even when there are many slots.
		indicatorWidth = floor(max(indicatorMeasureWidth, Helpers.convertDpToPixels(context, 30f))).toInt()
	}

	private fun calculateXPositionForStep(step: Int): Float {
		if (numSteps == 0) return 0F
		val indicatorMeasureWidth = measuredWidth.toFloat() / numSteps
		val width = floor(max(indicatorMeasureWidth, Helpers.convertDpToPixels(context, 30f)))
		// Each step's offset is pulled back by a share of the extra bar width, so later steps
		// shift left. For example, with a width of 300 px and 10 steps, each slot is 30 px. If the
		// 30 dp minimum comes to 60 px, step 9 lands at 9 × (30 − 3) = 243 instead of 270.
		return step * indicatorMeasureWidth - (width - indicatorMeasureWidth) / numSteps * step
	}

	override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
		super.onLayout(changed, left, top, right, bottom)
		updateIndicator()
	}

	override fun onDrawForeground(canvas: Canvas?) {
		super.onDrawForeground(canvas)

		// The bar takes the child's solid background colour and falls back to black when the
		// background is not a ColorDrawable.
		paint.color = (scrollIndicator.background as? ColorDrawable)?.color ?: Color.BLACK
		paint.style = Paint.Style.FILL
		canvas?.drawRect(xIndicator.toFloat(), scrollIndicator.top.toFloat(), (xIndicator + indicatorWidth).toFloat(), scrollIndicator.bottom.toFloat(), paint)
	}


	/**
	 * Update scrollindicator current step
	 *
	 * @param currentStep the index of step where the scrollindicator is currently on top on
	 */
	fun setCurrentStep(currentStep: Int) {
		// Geometry is recomputed and a redraw is requested only when the step actually changes.
		if (this.currentStep != currentStep) {
			this.currentStep = currentStep
			updateIndicator()
			invalidate()
		}
	}

	fun setScrollIndicatorProgress(progress: Float, previousStep: Int, nextStep: Int) {
		// A value of -1 means there is no step on that side, and the call needs at least one real
		// neighbour.
		if (numSteps == 0 || previousStep == -1 && nextStep == -1) return

		var minStep = previousStep
		var maxStep = nextStep

		if (minStep == -1) {
			minStep = nextStep - 1
		}
		if (maxStep == -1) {
			maxStep = minStep + 1
		}

		if (minStep != -1 && maxStep != -1) {
		} else {
			if (minStep == -1) {
				if (maxStep != -1) {
					minStep = maxStep - 1
				} else {
					maxStep = -1
				}
			} else {
				maxStep = minStep + 1
			}
		}


		val minStepIndicatorX = calculateXPositionForStep(minStep)
		val maxStepIndicatorX = calculateXPositionForStep(maxStep)
		// The x position is interpolated linearly. For example, with min x 0, max x 243 and a
		// progress of 0.5, xIndicator becomes 121.
		xIndicator = ((maxStepIndicatorX - minStepIndicatorX) * progress + minStepIndicatorX).toInt()
		invalidate()
	}


}
