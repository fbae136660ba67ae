/*
 * A strip view that shows meter text and an underlined get-access button, inflated from a layout
 * and tinted when it is built. The background colour goes to the strip layout, and the foreground
 * colour goes to the separator, the text and the button text. The accessors read and write the
 * text view and the button directly; the click action comes from setOnGetAccessClickListener.
 */
package fi.selbenix.maggio.library.news.paywall

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.ctinsider.newsapp.R

/**
 * The only constructor takes colours, so the standard view constructors the lint check expects are
 * absent.
 */
@SuppressLint("ViewConstructor")
internal class PaywallMeterStripView(context: Context, backgroundColor: Int, foregroundColor: Int) :
        LinearLayout(context)
{
    private val textView: TextView
    private val getAccessButton: Button

    init {
        // inflate attaches the layout's views to this view, so the findViewById calls below search
        // inside it.
        inflate(context, R.layout.m_paywall_meter_strip, this)
        val stripLayout: LinearLayout = findViewById(R.id.m_paywall_meter_strip)
        textView = findViewById(R.id.m_paywall_meter_strip_text)
        getAccessButton = findViewById(R.id.m_paywall_meter_strip_button)

        val separatorView: View = findViewById(R.id.m_paywall_meter_separator)
        separatorView.setBackgroundColor(foregroundColor)
        stripLayout.setBackgroundColor(backgroundColor)
        textView.setTextColor(foregroundColor)
        getAccessButton.setTextColor(foregroundColor)
        // OR-ing keeps the button's existing paint flags and adds underlining.
        getAccessButton.paintFlags = getAccessButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    fun getText(): CharSequence? {
        return textView.text
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    fun getGetAccessText(): CharSequence? {
        return getAccessButton.text
    }

    fun setGetAccessText(text: CharSequence?) {
        getAccessButton.text = text
    }

    fun setOnGetAccessClickListener(listener: View.OnClickListener) {
        getAccessButton.setOnClickListener(listener)
    }
}
