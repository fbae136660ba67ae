package fi.selbenix.maggio.library.news

import android.content.Context
import androidx.cardview.widget.CardView

/** A pooled card, told apart from image cards when views go back to the pool. */
class PlainCardView(context: Context) : CardView(context)
