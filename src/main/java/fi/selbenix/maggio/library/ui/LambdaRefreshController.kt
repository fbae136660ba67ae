/*
 * Adapts a lambda to SwipeRefreshLayout's refresh listener by registering itself when constructed.
 */
package fi.selbenix.maggio.library.ui

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Runs onRefresh when the user pulls the refresh container. */
class LambdaRefreshController(
    refreshContainer: SwipeRefreshLayout,
    private val onRefresh: () -> Unit,
) : SwipeRefreshLayout.OnRefreshListener {
    init {
        // This replaces any earlier refresh listener on the container.
        refreshContainer.setOnRefreshListener(this)
    }

    override fun onRefresh() = onRefresh.invoke()
}
