/*
 * Click listener that passes the activity and the clicked view to one of five static handlers on
 * NewsArticleActivity, chosen by classId.
 */
package fi.selbenix.maggio.library.news

import android.view.View

class NewsArticleActivityExternalSyntheticLambda0(
    val activity: NewsArticleActivity,
    val classId: Int,
) : View.OnClickListener {

    // The id selects which click handler of the activity is called
    override fun onClick(view: View) {
        // Any id outside 0 to 3, negative ids included, goes to onClickAction4.
        when (classId) {
            0 -> NewsArticleActivity.onClickAction0(activity, view)
            1 -> NewsArticleActivity.onClickAction1(activity, view)
            2 -> NewsArticleActivity.onClickAction2(activity, view)
            3 -> NewsArticleActivity.onClickAction3(activity, view)
            else -> NewsArticleActivity.onClickAction4(activity, view)
        }
    }
}
