/*
 * Boolean callback that ignores its argument and does nothing.
 */
package fi.selbenix.maggio.library.news

internal object NewsArticleActivityStartLoadingGalleryPhotos1 : Function1<Boolean, Unit> {
    override fun invoke(
        result: Boolean,
    ) {
    }
}
