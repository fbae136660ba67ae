package fi.selbenix.maggio.library.n3k

/**
 * The image chosen for an image node; isFallback marks the article's placeholder image.
 */
internal data class ImageSelectionInfo(val imageContent: DisplayItem.Image.ImageContent, val isFallback: Boolean)
