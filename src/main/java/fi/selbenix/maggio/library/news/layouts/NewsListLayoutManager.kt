package fi.selbenix.maggio.library.news.layouts

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/** A vertical grid with as many columns as the layouter uses. */
class NewsListLayoutManager(context: Context, layouter: NewsListColumnLayouter) :
    GridLayoutManager(context, layouter.spanCount, VERTICAL, false)
