/*
 * Turns a NewsFeed into RecyclerView rows of headers, article cells, ads and empty group breakers.
 * setContentWithResponse asks the layouter to flatten the feed's items and title into NewsListItem
 * entries. getItemViewType then maps each entry to a ViewType ordinal, with articles classified by
 * the layouter; onCreateViewHolder inflates and pads the matching layout, and onBindViewHolder
 * fills it. Article cells choose a NewsListCellStyle from the attached list's width in dp (COMPACT
 * up to 500, REGULAR up to 900, SUPERWIDE above), the article's layout style and image position,
 * and whether an image or placeholder exists. Holders are reused, so each bind sets every optional
 * view VISIBLE or GONE, and holder attach and recycle events are published through
 * visibleViewsChanged.
 */
package fi.selbenix.maggio.library.news

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.graphics.ColorUtils
import androidx.percentlayout.widget.PercentRelativeLayout
import androidx.recyclerview.widget.RecyclerView

import com.ctinsider.newsapp.R

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.util.LocaleContext
import fi.selbenix.editions.internal.util.LocaleContextHolder
import fi.selbenix.maggio.library.ads.FrontSectionBannerAdViewProvider
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.model.LineHeightMode
import fi.selbenix.maggio.library.news.NewsArticle.ImagePosition
import fi.selbenix.maggio.library.news.banner.NewsBannerAd
import fi.selbenix.maggio.library.news.layouts.NewsListColumnLayouter
import fi.selbenix.maggio.library.news.layouts.isFullWidthCellViewType
import fi.selbenix.maggio.library.news.styles.NewsListCellLayoutStyle
import fi.selbenix.maggio.library.news.styles.NewsListCellStyle
import fi.selbenix.maggio.library.news.styles.NewsListCellStyleFactory
import fi.selbenix.maggio.library.ui.view.styles.CustomTypefaceSpan
import fi.selbenix.maggio.library.ui.view.styles.TextViewStyle
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Takes a click callback that receives the bound article and a layouter that supplies list items,
 * article view types, span count and paddings; when the ad provider is null, ad rows stay empty.
 */
class NewsListAdapter(
    private val context: Context,
    private val cellStyleFactory: NewsListCellStyleFactory,
    private val onClickListener: (NewsArticle) -> Unit,
    private val layouter: NewsListColumnLayouter,
    private val newsFeedFrontImageLoaderFactory: NewsFeedFrontImageLoaderFactory,
    private val frontSectionBannerAdViewProvider: FrontSectionBannerAdViewProvider?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val layoutInflater: LayoutInflater
    /**
     * Flattened rows built by the layouter. It is null until setContentWithResponse runs, and
     * while it is null the item count is 0; only this class replaces it.
     */
    var listItems: List<NewsListItem>? = null
        private set
    /**
     * Last feed given to setContentWithResponse, compared with the next one to skip a rebuild when
     * an equal feed arrives.
     */
    var newsFeed: NewsFeed? = null
        private set
    /**
     * Built in init from the device's 24-hour setting, which is read once, so a change made while
     * the adapter exists is not picked up.
     */
    private val articleDateFormatter: NewsArticleDateFormatter
    /**
     * Emits Unit each time a holder attaches to the window or is recycled. Subscribers learn only
     * that the visible set may have changed, not which rows changed.
     */
    private val visibleViewsChangedPublisher: PublishSubject<Unit> = PublishSubject.create()
    val visibleViewsChanged: Observable<Unit>
        get() = visibleViewsChangedPublisher

    private val localeContext: LocaleContext

    /**
     * Set only while attached. Its measured width picks the width bucket for article styles at
     * bind time.
     */
    private var attachedRecyclerView: RecyclerView? = null

    /**
     * Each constant's ordinal is the int view type that RecyclerView sees. getItemViewType
     * produces ordinals and onCreateViewHolder maps them back, so reordering the constants changes
     * both sides together.
     */
    enum class ViewType {
        FEED_TITLE_HEADER,
        SECTION_HEADER,
        BIG_TEXT_ONLY,
        TOP_IMAGE,
        TOP_IMAGE_REDUCED_WIDTH,
        TOP_IMAGE_OVERLAY,
        SMALL_TOP_IMAGE,
        SMALL_LEFT_RIGHT_IMAGE,
        SMALL_LIST,
        BIG_RIGHT_HALF_IMAGE,
        RIGHT_IMAGE_OVERLAY,
        SMALL_ITEMS_LIST_HEADER,
        VISUAL_GROUP_ROW_BREAKER,
        FULL_WIDTH_TEXT,
        AD
    }

    /**
     * Width bucket computed by viewFormat from a width in dp.
     */
    enum class ViewFormat {
        COMPACT,
        REGULAR,
        SUPERWIDE
    }

    /**
     * Kind of row. ARTICLE rows are further split into ViewTypes by the layouter.
     */
    enum class ListItemType {
        FEED_TITLE_HEADER,
        SECTION_HEADER,
        SMALL_LIST_ITEMS_HEADER,
        ARTICLE,
        VISUAL_GROUP_ROW_BREAKER,
        AD
    }

    /**
     * The class of item depends on type. ARTICLE holds a NewsArticle, AD is bound only when it
     * holds a NewsBannerAd, and the three header kinds are bound as their title String.
     */
    class NewsListItem(val type: ListItemType, val item: Any)

    init {
        layoutInflater = LayoutInflater.from(context)
        articleDateFormatter = NewsArticleDateFormatter(DateFormatter(DateFormat.is24HourFormat(context)))
        localeContext = LocaleContextHolder.INSTANCE.localeContext
    }

    /**
     * Uses the row index as the id, so ids follow positions rather than articles.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Converts the view's measured width from pixels to dp. A null view gives 0 dp, which falls
     * into the COMPACT bucket.
     */
    private fun cellStyle(view: View?, article: NewsArticle, hasImage: Boolean): NewsListCellStyle {
        return cellStyle(Helpers.convertPixelsToDp(context, view?.measuredWidth?.toFloat() ?: 0f).toFloat(), article, hasImage)
    }

    /**
     * Checks the branches in order, so the first match wins. BIG splits on format and image;
     * FEATURED, SMALL_GROUP_ITEM and FULL_WIDTH_TEXT split on format only; then SMALL items with a
     * left or right image get the left/right styles, and the rest fall back to the small style for
     * their format. Example: 700 dp with a SMALL article and a LEFT image gives REGULAR plus
     * isQuarterWidthItem, so smallLeftRightItemRegularStyle. Example: 400 dp with a SMALL article,
     * a TOP image and no image available gives smallCompactNoImageCellStyle.
     */
    private fun cellStyle(screenWidth: Float, article: NewsArticle, hasImage: Boolean): NewsListCellStyle {
        val format = viewFormat(screenWidth)
        val layoutStyle: NewsListCellLayoutStyle = article.listLayoutStyleType
        val imagePosition: ImagePosition = article.imagePosition
        // Does not look at hasImage, so SMALL left or right items get the left/right styles even
        // when neither an image nor a placeholder is shown.
        val isQuarterWidthItem =
            layoutStyle == NewsListCellLayoutStyle.SMALL &&
                (imagePosition == ImagePosition.LEFT || imagePosition == ImagePosition.RIGHT)
        return when {
            format == ViewFormat.COMPACT && layoutStyle == NewsListCellLayoutStyle.BIG && hasImage -> cellStyleFactory.bigCompactImageCellStyle
            format == ViewFormat.COMPACT && layoutStyle == NewsListCellLayoutStyle.BIG && !hasImage -> cellStyleFactory.bigCompactNoImageCellStyle
            format == ViewFormat.REGULAR && layoutStyle == NewsListCellLayoutStyle.BIG && hasImage -> cellStyleFactory.bigRegularImageCellStyle
            format == ViewFormat.REGULAR && layoutStyle == NewsListCellLayoutStyle.BIG && !hasImage -> cellStyleFactory.bigRegularNoImageCellStyle
            format == ViewFormat.SUPERWIDE && layoutStyle == NewsListCellLayoutStyle.BIG && hasImage -> cellStyleFactory.bigSuperwideImageCellStyle
            format == ViewFormat.SUPERWIDE && layoutStyle == NewsListCellLayoutStyle.BIG && !hasImage -> cellStyleFactory.bigSuperwideNoImageCellStyle

            format == ViewFormat.COMPACT && layoutStyle == NewsListCellLayoutStyle.FEATURED -> cellStyleFactory.featuredCompactCellStyle
            format == ViewFormat.REGULAR && layoutStyle == NewsListCellLayoutStyle.FEATURED -> cellStyleFactory.featuredRegularCellStyle
            format == ViewFormat.SUPERWIDE && layoutStyle == NewsListCellLayoutStyle.FEATURED -> cellStyleFactory.featuredSuperwideCellStyle

            format == ViewFormat.COMPACT && layoutStyle == NewsListCellLayoutStyle.SMALL_GROUP_ITEM -> cellStyleFactory.smallGroupItemCompactCellStyle
            format == ViewFormat.REGULAR && layoutStyle == NewsListCellLayoutStyle.SMALL_GROUP_ITEM -> cellStyleFactory.smallGroupItemRegularCellStyle
            format == ViewFormat.SUPERWIDE && layoutStyle == NewsListCellLayoutStyle.SMALL_GROUP_ITEM -> cellStyleFactory.smallGroupItemSuperwideCellStyle

            format == ViewFormat.COMPACT && layoutStyle == NewsListCellLayoutStyle.FULL_WIDTH_TEXT -> cellStyleFactory.fullWidthTextItemCompactCellStyle
            format == ViewFormat.REGULAR && layoutStyle == NewsListCellLayoutStyle.FULL_WIDTH_TEXT -> cellStyleFactory.fullWidthTextItemRegularCellStyle
            format == ViewFormat.SUPERWIDE && layoutStyle == NewsListCellLayoutStyle.FULL_WIDTH_TEXT -> cellStyleFactory.fullWidthTextItemSuperwideCellStyle

            format == ViewFormat.COMPACT && isQuarterWidthItem -> cellStyleFactory.smallLeftRightItemCompactStyle
            format == ViewFormat.REGULAR && isQuarterWidthItem -> cellStyleFactory.smallLeftRightItemRegularStyle
            format == ViewFormat.SUPERWIDE && isQuarterWidthItem -> cellStyleFactory.smallLeftRightItemSuperwideStyle

            // Only COMPACT has a no-image variant for SMALL. At REGULAR and SUPERWIDE, SMALL items
            // without an image share the small style with items that have one.
            format == ViewFormat.COMPACT && layoutStyle == NewsListCellLayoutStyle.SMALL && !hasImage -> cellStyleFactory.smallCompactNoImageCellStyle
            // Catches every remaining article at compact width, including SMALL items with an
            // image and any layout style not named above.
            format == ViewFormat.COMPACT -> cellStyleFactory.smallCompactCellStyle
            format == ViewFormat.REGULAR -> cellStyleFactory.smallRegularCellStyle
            format == ViewFormat.SUPERWIDE -> cellStyleFactory.smallSuperwideCellStyle

            else -> cellStyleFactory.smallCompactCellStyle
        }
    }

    /**
     * Both bounds are inclusive: 500 dp is COMPACT, 500.5 dp is REGULAR, 900 dp is REGULAR and 901
     * dp is SUPERWIDE.
     */
    private fun viewFormat(screenWidth: Float): ViewFormat {
        return if (screenWidth <= 500) {
            ViewFormat.COMPACT
        } else if (screenWidth <= 900) {
            ViewFormat.REGULAR
        } else {
            ViewFormat.SUPERWIDE
        }
    }

    /**
     * Shared by all three header kinds; sectionTitle is the only view the bind step writes.
     */
    class NewsGridHeaderItemViewHolder(itemView: View, val sectionTitle: TextView) : RecyclerView.ViewHolder(itemView)
    /**
     * The container starts empty. The ad view is added in bindBannerAdViewHolder and removed again
     * in onViewRecycled.
     */
    class BannerAdViewHolder(val adContainerView: FrameLayout) : RecyclerView.ViewHolder(adContainerView)
    /**
     * Holds the bare View used for group row breakers, which has nothing to bind.
     */
    class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Caches views that are looked up once in createViewHolderFromLayout. Nullable fields are
     * views that a given layout may lack. statusLabelStyle is fixed when the holder is created,
     * from the parent's width at that moment.
     */
    class NewsGridArticleItemViewHolder(
        itemView: View,
        val imageView: ImageView?,
        val kickerView: TextView,
        val kickerContainer: View?,
        val titleView: TextView,
        val dateView: TextView,
        val dateViewWideNoAccess: TextView?,
        val summaryView: TextView?,
        val textContainer: View?,
        val visualBackground: View?,
        val statusLabelBackground: View?,
        val statusLabelView: TextView?,
        val statusLabelOnlyTextView: TextView?,
        val bylineTextView: TextView?,
        val noAccessIndicatorImageView: ImageView?,
        val noAccessIndicatorWideImageView: ImageView?,
        val imageLoader: NewsFeedFrontImageLoader?,
        val topSpacing: FrameLayout?,
        val statusLabelStyle: TextViewStyle
    ) : RecyclerView.ViewHolder(itemView)

    /**
     * An out-of-range or missing position yields -1, which onCreateViewHolder rejects. Article
     * rows defer to the layouter, and the bind step calls the same method, so create and bind
     * agree on the type.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < 0 || position >= (listItems?.size ?: 0)) {
            return -1
        }
        val item = listItems?.get(position) ?: return -1

        return when (item.type) {
            ListItemType.SECTION_HEADER -> ViewType.SECTION_HEADER.ordinal
            ListItemType.FEED_TITLE_HEADER -> ViewType.FEED_TITLE_HEADER.ordinal
            ListItemType.SMALL_LIST_ITEMS_HEADER -> ViewType.SMALL_ITEMS_LIST_HEADER.ordinal
            ListItemType.VISUAL_GROUP_ROW_BREAKER -> ViewType.VISUAL_GROUP_ROW_BREAKER.ordinal
            ListItemType.AD -> ViewType.AD.ordinal
            // Relies on ARTICLE items carrying a NewsArticle; any other payload throws
            // ClassCastException here.
            ListItemType.ARTICLE -> layouter.getViewTypeForArticle(item.item as NewsArticle).ordinal
        }
    }

    override fun getItemCount(): Int {
        return listItems?.size ?: 0
    }

    /**
     * Runs once per holder, not once per bind, so it applies only the padding that depends on the
     * view type. Per-article layout is applied in bindNewsGridArticleItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any int without a matching ordinal, such as the -1 from getItemViewType, throws here.
        val itemViewTypeEnum = ViewType.values().firstOrNull { x -> x.ordinal == viewType } ?: throw IllegalStateException("ViewType not supported")
        return when (itemViewTypeEnum) {
            ViewType.FEED_TITLE_HEADER -> {
                createFeedHeaderViewHolder(parent)
            }
            ViewType.SECTION_HEADER -> {
                createHeaderViewHolder(parent)
            }
            ViewType.SMALL_ITEMS_LIST_HEADER -> {
                val vh = createSmallItemsListHeaderViewHolder(parent)
                // Side padding comes from the layouter, the same value that insets the full-width
                // article text.
                val horizontalPadding = layouter.horizontalPadding()
                vh.itemView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
                vh
            }
            ViewType.BIG_TEXT_ONLY -> {
                createViewHolderFromLayout(R.layout.m_list_item_news_big_text_only, parent)
            }
            ViewType.TOP_IMAGE, ViewType.TOP_IMAGE_REDUCED_WIDTH -> {
                val holder = createViewHolderFromLayout(R.layout.m_list_item_news_big_image_top, parent)
                val horizontalPadding = layouter.horizontalPadding()
                // Full-width TOP_IMAGE keeps the image edge to edge and insets only the text
                // container's side margins. The reduced-width variant pads the whole item, so
                // image and text are both inset.
                if (viewType != ViewType.TOP_IMAGE_REDUCED_WIDTH.ordinal) {
                    // A null text container skips the margin change. A non-null container must
                    // have PercentRelativeLayout params, or this cast throws.
                    val textLayoutParams = holder.textContainer?.layoutParams as PercentRelativeLayout.LayoutParams?
                    if (textLayoutParams != null) {
                        textLayoutParams.setMargins(horizontalPadding, textLayoutParams.topMargin, horizontalPadding, textLayoutParams.bottomMargin)
                        holder.textContainer!!.layoutParams = textLayoutParams
                    }
                } else {
                    holder.itemView.setPadding(horizontalPadding, holder.itemView.paddingTop, horizontalPadding, holder.itemView.paddingBottom)
                }
                holder
            }
            ViewType.TOP_IMAGE_OVERLAY -> {
                val holder = createViewHolderFromLayout(R.layout.m_list_item_news_image_top_overlay, parent)
                // Reuses the layouter's horizontal padding as bottom padding only; the sides stay
                // flush.
                holder.itemView.setPadding(0, 0, 0, layouter.horizontalPadding())
                holder
            }
            ViewType.RIGHT_IMAGE_OVERLAY -> {
                createViewHolderFromLayout(R.layout.m_list_item_news_image_right_overlay, parent)
            }
            ViewType.SMALL_TOP_IMAGE -> {
                val holder = createViewHolderFromLayout(R.layout.m_list_item_news_image_top, parent)
                // Small top-image cells take the layouter's inner padding for small items rather
                // than the outer horizontal padding, and keep their existing top and bottom
                // padding.
                val horizontalPadding = layouter.innerPaddingForSmallItems
                holder.textContainer?.setPadding(horizontalPadding, holder.textContainer!!.paddingTop, horizontalPadding, holder.textContainer!!.paddingBottom)
                holder
            }
            ViewType.SMALL_LEFT_RIGHT_IMAGE -> {
                createViewHolderFromLayout(R.layout.m_list_item_news_image_left_right, parent)
            }
            ViewType.BIG_RIGHT_HALF_IMAGE -> {
                createViewHolderFromLayout(R.layout.m_list_item_news_big_right_image, parent)
            }
            ViewType.SMALL_LIST -> {
                createViewHolderFromLayout(R.layout.m_list_item_news_small_list, parent)
            }
            ViewType.VISUAL_GROUP_ROW_BREAKER -> {
                EmptyViewHolder(View(context))
            }
            ViewType.AD -> {
                // The container matches the list's width and wraps the height of the ad view that
                // is added at bind time.
                val layout = FrameLayout(context)
                val layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                layout.layoutParams = layoutParams
                BannerAdViewHolder(layout)
            }
            ViewType.FULL_WIDTH_TEXT -> {
                val holder = createViewHolderFromLayout(R.layout.m_list_item_news_full_width_text, parent)
                val horizontalPadding = layouter.horizontalPadding()
                holder.textContainer?.setPadding(horizontalPadding, holder.textContainer!!.paddingTop, horizontalPadding, holder.textContainer!!.paddingBottom)
                holder
            }
        }
    }

    /**
     * Dispatches on the holder's class rather than its view type, so all article view types share
     * one bind path.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is EmptyViewHolder -> {
                // No components to bind for group breaker
            }
            is NewsGridHeaderItemViewHolder -> {
                bindNewsGridHeaderItemViewHolder(holder, position)
            }
            is BannerAdViewHolder -> {
                bindBannerAdViewHolder(holder, position)
            }
            is NewsGridArticleItemViewHolder -> {
                bindNewsGridArticleItemViewHolder(holder, position)
            }
            else -> {
                // Only logs, leaving the row unbound.
                Log.error("Unsupported view holder type")
            }
        }
    }

    /**
     * Binds in a fixed order: text visibility, click, image sizing, style choice, status labels,
     * image load, kicker, title, date, text styles, top spacing, the paywall lock, summary,
     * byline, then orientation and background. Each optional view is set in both branches because
     * a holder arrives carrying the previous article's state.
     */
    private fun bindNewsGridArticleItemViewHolder(holder: NewsGridArticleItemViewHolder, position: Int) {
        val listItems = this.listItems ?: return
        // Returns without binding when the position no longer exists in listItems.
        if (position >= listItems.size) {
            return
        }
        // Only article view types create this holder, so this row is an ARTICLE entry.
        val article = listItems[position].item as NewsArticle
        val type = layouter.getViewTypeForArticle(article)

        // An article with no kicker, title or summary and no date hides its whole text container,
        // leaving only the image.
        if (this.onlyImageHeadline(article)) {
            holder.textContainer?.setVisibility(View.GONE)
        } else {
            holder.textContainer?.setVisibility(View.VISIBLE)
        }

        // The click lambda captures this article, so each rebind replaces the target.
        holder.itemView.setOnClickListener {
            onClickListener(article)
        }

        // A placeholder counts as an image only when the layouter allows one for this article and
        // the loader reports one is available. Holders without an image view have no loader, so
        // this is false for them.
        val placeholderImageIsAvailable = layouter.articleIsSuitableForPlaceholderImage(article) && holder.imageLoader?.placeholderIsAvailable() == true
        val hasImage = article.listImageUrl != null || placeholderImageIsAvailable

        // Left/right image cells size the image by aspect ratio, with width and height zeroed so
        // the percent layout derives them. Example: a 1200×800 image gives 1.5; if either
        // dimension is 0 or negative, 1.48 is used.
        if (hasImage && type == ViewType.SMALL_LEFT_RIGHT_IMAGE) {
            when (val layoutParams = holder.imageView?.layoutParams) {
                is PercentRelativeLayout.LayoutParams -> {
                    layoutParams.height = 0
                    layoutParams.width = 0
                    if (article.imageWidth > 0 && article.imageHeight > 0) {
                        layoutParams.percentLayoutInfo.aspectRatio = article.imageWidth.toFloat() / article.imageHeight.toFloat()
                    } else {
                        layoutParams.percentLayoutInfo.aspectRatio = 1.48f
                    }
                }
            }
        }

        // The width is taken from the parent list, not from the cell, so every cell in one bind
        // pass gets the same format. If the adapter is not attached to a list, COMPACT is used.
        val cellStyle = this.cellStyle(attachedRecyclerView, article, hasImage)
        // Used only to tint the overlay status label background below.
        val statusLabelColor = article.statusLabelColor()

        val hasStatusLabel = !article.statusLabel.isNullOrEmpty()
        // A BIG article with a status label but no list image URL shows the label as text instead
        // of the kicker. Here a placeholder does not count as an image.
        val showBigStatusLabelOnly = (article.listLayoutStyleType == NewsListCellLayoutStyle.BIG
            && hasStatusLabel && article.listImageUrl.isNullOrEmpty())
        // SMALL articles show the text-only label only when hasImage is false, so for them a
        // placeholder does count as an image.
        val showStatusLabelOnly = showBigStatusLabelOnly || (
            article.listLayoutStyleType == NewsListCellLayoutStyle.SMALL && !hasImage && hasStatusLabel
            )

        if (showStatusLabelOnly) {
            holder.statusLabelOnlyTextView?.setVisibility(View.VISIBLE)
            holder.statusLabelOnlyTextView?.setText(article.statusLabel)
        } else {
            holder.statusLabelOnlyTextView?.setVisibility(View.GONE)
        }

        // When status label only is shown it means there is no image. Don't display status label on top of the image if there is no image.
        if (hasStatusLabel && hasImage && !showStatusLabelOnly) {
            holder.statusLabelBackground?.setVisibility(View.VISIBLE)
            // An alpha of 230 out of 255 makes the label background about 90% opaque over the
            // image.
            holder.statusLabelBackground?.setBackgroundColor(ColorUtils.setAlphaComponent(statusLabelColor, 230))
            holder.statusLabelView?.setText(article.statusLabel)
        } else {
            holder.statusLabelBackground?.setVisibility(View.GONE)
        }

        // The loader is invalidated on every bind, including rows that end up without an image. It
        // then loads the article image when a URL exists and the placeholder otherwise.
        holder.imageView?.let { imageView ->
            holder.imageLoader?.invalidate()
            if (hasImage) {
                imageView.setVisibility(View.VISIBLE)
                imageView.scaleType = ImageView.ScaleType.CENTER_CROP

                if (article.listImageUrl != null) {
                    holder.imageLoader?.loadArticleFrontImage(article)
                } else {
                    holder.imageLoader?.loadPlaceholder()
                }
            } else {
                imageView.setVisibility(View.GONE)
            }
        }

        // The kicker gives way only to the big text-only label; SMALL text-only labels leave the
        // kicker showing.
        val showKicker = !article.kicker.isNullOrEmpty() && !showBigStatusLabelOnly

        if (showKicker) {
            holder.kickerView.setVisibility(View.VISIBLE)
            holder.kickerView.text = article.kicker
            holder.kickerContainer?.setVisibility(View.VISIBLE)
        } else {
            holder.kickerView.setVisibility(View.GONE)
            holder.kickerContainer?.setVisibility(View.GONE)
        }

        if (!article.title.isNullOrEmpty()) {
            // FULL_WIDTH_TEXT titles are always white; other types use the style's title colour.
            val titleTextColor = if (type == ViewType.FULL_WIDTH_TEXT) {
                Color.WHITE
            } else {
                cellStyle.titleStyle.color
            }

            // These three types draw the title as spans, so the status label can precede it in its
            // own typeface, size and colour inside a single TextView.
            val textColorRequiresTextSpan = type == ViewType.SMALL_LEFT_RIGHT_IMAGE ||
                type == ViewType.SMALL_LIST ||
                type == ViewType.FULL_WIDTH_TEXT

            if (textColorRequiresTextSpan) {
                val ssb = SpannableStringBuilder()

                if (hasStatusLabel) {
                    val statusLabelColorForPrefix = article.nonTransparentStatusLabelColor(cellStyle.titleStyle.color)
                    val text = SpannableString(article.statusLabel)
                    text.setSpan(CustomTypefaceSpan(holder.statusLabelStyle.typeface), 0, text.length, 0)
                    // The text size is converted with the dp helper into the pixel value that
                    // AbsoluteSizeSpan takes by default.
                    text.setSpan(AbsoluteSizeSpan(Helpers.convertDpToPixels(context, holder.statusLabelStyle.textSizeSP).toInt()), 0, text.length, 0)
                    text.setSpan(ForegroundColorSpan(statusLabelColorForPrefix), 0, text.length, 0)
                    ssb.append(text)
                    ssb.append(" ")
                }

                val text = SpannableString(article.title)
                text.setSpan(ForegroundColorSpan(titleTextColor), 0, text.length, 0)
                ssb.append(text)
                holder.titleView.setVisibility(View.VISIBLE)
                holder.titleView.setText(ssb, TextView.BufferType.SPANNABLE)
            } else {
                // Other types get plain text, and their colour comes from
                // configureArticleViewStyle later in this bind.
                holder.titleView.setText(article.title)
            }
            holder.titleView.setVisibility(View.VISIBLE)
        } else {
            holder.titleView.setVisibility(View.GONE)
        }

        val hasDate = article.date != null

        if (hasDate) {
            holder.dateView.setVisibility(View.VISIBLE)
            holder.dateViewWideNoAccess?.setVisibility(View.VISIBLE)
            // One formatted string feeds both date views;
            // adjustDatePositionForWideNoAccessIndicator later decides which one stays visible.
            val dateString = articleDateFormatter.formatDate(article)
            holder.dateView.text = dateString
            holder.dateViewWideNoAccess?.text = dateString
        } else {
            holder.dateView.setVisibility(View.GONE)
            holder.dateViewWideNoAccess?.setVisibility(View.GONE)
        }

        // Runs after the texts are set. The colour this applies to the TextView does not override
        // the ForegroundColorSpans already present in a spanned title.
        configureArticleViewStyle(holder, article, cellStyle, type.ordinal)

        val listLayoutStyle: NewsListCellLayoutStyle = article.listLayoutStyleType
        this.setTopMargin(holder, cellStyle, listLayoutStyle, type, position)

        // Overlay types are the only ones where a wide lock icon moves the date into the
        // alternative date view.
        val accessForArticleAreLockedByDefault = type == ViewType.RIGHT_IMAGE_OVERLAY || type == ViewType.TOP_IMAGE_OVERLAY

        val noAccessLockAsset = cellStyle.noAccessItemAsset

        // The lock shows only for NO_ACCESS articles whose style names a lock asset. The drawable
        // arrives through a callback, and the visibility of both lock views and both date views is
        // set inside it.
        if (article.meteredPaywallAccess == NewsArticle.MeteredPaywallAccess.NO_ACCESS && noAccessLockAsset != null) {
            AssetPackHolder.assetPack?.getDrawable(noAccessLockAsset) { drawable ->
                if (drawable != null) {
                    // A drawable counts as wide when its width is more than 1.2 times its height.
                    // For example, 60×40 gives 1.5 and is wide, while 40×40 gives 1.0 and is
                    // square.
                    val isWide = drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight.toFloat() > 1.2f
                    if (isWide) {
                        val layoutParams = holder.noAccessIndicatorWideImageView?.layoutParams
                        // The wide icon is 85% of the kicker text size tall and keeps the
                        // drawable's own ratio. With a height of 40 px and a 60×40 drawable, the
                        // width becomes 60 px.
                        val wideImageHeight = Helpers.convertDpToPixels(context, cellStyle.kickerStyle.textSizeSP * 0.85f).toInt()
                        layoutParams?.height = wideImageHeight
                        layoutParams?.width = (drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight * wideImageHeight).toInt()
                        holder.noAccessIndicatorWideImageView?.setImageDrawable(drawable)
                        holder.noAccessIndicatorWideImageView?.setVisibility(View.VISIBLE)
                        holder.noAccessIndicatorImageView?.setVisibility(View.GONE)
                    } else {
                        val layoutParams = holder.noAccessIndicatorImageView?.layoutParams
                        // The square icon is 115% of the kicker text size on each side.
                        val lockViewHeight = (Helpers.convertDpToPixels(context, cellStyle.kickerStyle.textSizeSP) * 1.15f).toInt()
                        layoutParams?.height = lockViewHeight
                        layoutParams?.width = lockViewHeight
                        holder.noAccessIndicatorImageView?.setImageDrawable(drawable)
                        holder.noAccessIndicatorImageView?.setVisibility(View.VISIBLE)
                        holder.noAccessIndicatorWideImageView?.setVisibility(View.GONE)
                    }
                    this.adjustDatePositionForWideNoAccessIndicator(hasDate, holder, accessForArticleAreLockedByDefault, isWide)
                } else {
                    holder.noAccessIndicatorImageView?.setVisibility(View.GONE)
                    holder.noAccessIndicatorWideImageView?.setVisibility(View.GONE)
                    this.adjustDatePositionForWideNoAccessIndicator(hasDate, holder, accessForArticleAreLockedByDefault, false)
                }
            }
        } else {
            holder.noAccessIndicatorImageView?.setVisibility(View.GONE)
            holder.noAccessIndicatorWideImageView?.setVisibility(View.GONE)
            this.adjustDatePositionForWideNoAccessIndicator(hasDate, holder, accessForArticleAreLockedByDefault, false)
        }

        // Overlay types never show a summary, even when the article has one.
        holder.summaryView?.let { summaryView ->
            if (!article.headlineSummary.isNullOrEmpty() &&
                type != ViewType.TOP_IMAGE_OVERLAY &&
                type != ViewType.RIGHT_IMAGE_OVERLAY
            ) {
                summaryView.setVisibility(View.VISIBLE)
                summaryView.text = article.headlineSummary
            } else {
                summaryView.setVisibility(View.GONE)
            }
        }

        holder.bylineTextView?.let { bylineTextView ->
            if (article.byline != null) {
                bylineTextView.setVisibility(View.VISIBLE)
                bylineTextView.setText(article.byline)
            } else {
                bylineTextView.setVisibility(View.GONE)
            }
        }

        // These run last, and adjustLayoutOrientation overrides the text padding for left/right
        // image cells whenever the image position is LEFT or RIGHT.
        this.adjustLayoutOrientation(article, holder, type)
        this.adjustBackgroundColor(article, cellStyle, holder, type)
    }

    /**
     * Header rows carry their title text as the payload.
     */
    private fun bindNewsGridHeaderItemViewHolder(holder: NewsGridHeaderItemViewHolder, position: Int) {
        holder.sectionTitle.text = listItems?.get(position)?.item as String
    }

    private fun bindBannerAdViewHolder(holder: BannerAdViewHolder, position: Int) {
        (listItems?.get(position)?.item as? NewsBannerAd)?.let {
            // Pairs with onViewRecycled, which removes all views, so a reused container starts
            // without the previous ad.
            frontSectionBannerAdViewProvider?.bannerViewForBanner(it)?.let { adView ->
                holder.adContainerView.addView(adView)
            }
        }

        // An ad at index 1 gets the default cell top spacing and any other position gets 0. The
        // top padding is rewritten on each bind, so a reused container does not keep it.
        val topSpacingForSecondRow = if (position == 1) context.resources.getDimensionPixelSize(R.dimen.m_news_default_cell_top_spacing) else 0

        holder.adContainerView.setPadding(
            holder.adContainerView.paddingLeft,
            topSpacingForSecondRow,
            holder.adContainerView.paddingRight,
            holder.adContainerView.paddingBottom
        )
    }

    /**
     * FULL_WIDTH_TEXT rows that carry their own background colour string use it; all others use
     * the style's visual background colour.
     */
    private fun adjustBackgroundColor(article: NewsArticle, style: NewsListCellStyle, holder: NewsGridArticleItemViewHolder, type: ViewType) {
        val elementBackgroundColor = if (type == ViewType.FULL_WIDTH_TEXT && (article.backgroundColorString != null)) {
            article.backgroundColor()
        } else {
            style.visualBackgroundColor
        }
        holder.visualBackground?.setBackgroundColor(elementBackgroundColor)
    }

    /**
     * For left/right image cells, swaps the side each view aligns to and puts the image spacing on
     * the text edge that faces the image. Each branch both adds one rule and removes the opposite
     * one, because a reused holder may carry the other orientation. Other view types, and image
     * positions other than LEFT or RIGHT, are left unchanged.
     */
    private fun adjustLayoutOrientation(article: NewsArticle, holder: NewsGridArticleItemViewHolder, type: ViewType) {
        if (type == ViewType.SMALL_LEFT_RIGHT_IMAGE) {
            when (article.imagePosition) {
                ImagePosition.LEFT -> {
                    val layoutTextParams = holder.textContainer?.layoutParams as PercentRelativeLayout.LayoutParams
                    val layoutImageParams = holder.imageView?.layoutParams as PercentRelativeLayout.LayoutParams
                    val leftRightTextPadding = context.resources.getDimension(R.dimen.m_list_news_left_right_image_spacing).toInt()
                    holder.textContainer?.setPadding(leftRightTextPadding, holder.textContainer!!.paddingTop, 0, holder.textContainer!!.paddingBottom)
                    layoutTextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                    layoutTextParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    layoutImageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    layoutImageParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                }
                ImagePosition.RIGHT -> {
                    val layoutTextParams = holder.textContainer?.layoutParams as PercentRelativeLayout.LayoutParams
                    val layoutImageParams = holder.imageView?.layoutParams as PercentRelativeLayout.LayoutParams
                    val leftRightTextPadding = context.resources.getDimension(R.dimen.m_list_news_left_right_image_spacing).toInt()
                    holder.textContainer?.setPadding(0, holder.textContainer!!.paddingTop, leftRightTextPadding, holder.textContainer!!.paddingBottom)
                    layoutTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
                    layoutTextParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    layoutImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                    layoutImageParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                }
                else -> {}
            }
        }
    }

    /**
     * When a date exists, exactly one date view stays visible: the wide-no-access view for overlay
     * types with a wide lock, otherwise the regular one. Without a date, both stay hidden as the
     * bind left them.
     */
    private fun adjustDatePositionForWideNoAccessIndicator(showDate: Boolean, holder: NewsGridArticleItemViewHolder, accessForArticleAreLockedByDefault: Boolean, isWide: Boolean) {
        if (!showDate) return

        if (accessForArticleAreLockedByDefault && isWide) {
            holder.dateView.setVisibility(View.GONE)
            holder.dateViewWideNoAccess?.setVisibility(View.VISIBLE)
        } else {
            holder.dateView.setVisibility(View.VISIBLE)
            holder.dateViewWideNoAccess?.setVisibility(View.GONE)
        }
    }

    /**
     * Sets the height of the top spacing frame. The style's first-row padding is used on the first
     * row when the style asks for it. Otherwise SMALL items get the vertical spacing only on the
     * first row, SMALL_GROUP_ITEM items get none, and every other style gets the default cell top
     * spacing.
     */
    private fun setTopMargin(holder: NewsGridArticleItemViewHolder, cellStyle: NewsListCellStyle, listLayoutStyle: NewsListCellLayoutStyle, type: ViewType, position: Int) {
        val isFirstRow = this.isFirstRow(position, type)
        if (isFirstRow && cellStyle.needsToUseCustomTopPaddingOnFirstRow) {
            val topSpacingLayoutParams = holder.topSpacing?.getLayoutParams()
            // firstRowPaddingTop is treated as dp and converted to pixels.
            topSpacingLayoutParams?.height = Helpers.convertDpToPixels(context, cellStyle.firstRowPaddingTop).toInt()
            holder.topSpacing?.setLayoutParams(topSpacingLayoutParams)
        } else {
            val topSpacingLayoutParams = holder.topSpacing?.getLayoutParams()
            if (listLayoutStyle == NewsListCellLayoutStyle.SMALL) {
                if (isFirstRow) {
                    topSpacingLayoutParams?.height = context.resources.getDimensionPixelSize(R.dimen.m_list_news_vertical_spacing)
                } else {
                    topSpacingLayoutParams?.height = 0
                }
            } else if (listLayoutStyle == NewsListCellLayoutStyle.SMALL_GROUP_ITEM) {
                topSpacingLayoutParams?.height = 0
            } else {
                topSpacingLayoutParams?.height = context.resources.getDimensionPixelSize(R.dimen.m_news_default_cell_top_spacing)
            }
            holder.topSpacing?.setLayoutParams(topSpacingLayoutParams)
        }
    }

    /**
     * Subtracting 1 treats index 0 as a row before the grid. Full-width cells count as first only
     * at index 1, while column cells count as first while index − 1 is below spanCount. With
     * spanCount 3, indices 1, 2 and 3 give 0, 0.33 and 0.67, all first row; index 4 gives 1.0 and
     * is not.
     */
    private fun isFirstRow(index: Int, type: ViewType): Boolean {
        return if (isFullWidthCellViewType(type)) index == 1 else (index - 1).toFloat() / layouter.spanCount < 1.0f
    }

    /**
     * True only when kicker, title and summary are all null or empty and there is no date.
     */
    private fun onlyImageHeadline(article: NewsArticle): Boolean {
        if (!article.kicker.isNullOrEmpty()) return false
        if (!article.title.isNullOrEmpty()) return false
        if (!article.headlineSummary.isNullOrEmpty()) return false
        return article.date == null
    }

    /**
     * A kicker colour of 0 from the article means none is set, so the style's kicker colour is
     * used.
     */
    private fun kickerColor(article: NewsArticle, style: NewsListCellStyle): Int {
        return if ((article.kickerColor() != 0)) article.kickerColor() else style.kickerStyle.color
    }

    /**
     * Looks views up by id on every bind instead of using the holder fields, so null checks skip
     * views that a layout lacks. SMALL_LIST rows take a separate, shorter path.
     */
    private fun configureArticleViewStyle(holder: NewsGridArticleItemViewHolder, article: NewsArticle, cellStyle: NewsListCellStyle, type: Int) {
        if (type == ViewType.SMALL_LIST.ordinal) {
            configureSmallListViewStyle(holder, cellStyle, article)
        } else {
            val itemView: View = holder.itemView
            val kickerColor = kickerColor(article, cellStyle)

            val kickerView = itemView.findViewById<TextView>(R.id.m_news_kicker)
            // takeIf turns a 0 colour into null, so applyTextViewStyle falls back to the style's
            // colour.
            applyTextViewStyle(kickerView, cellStyle.kickerStyle, kickerColor.takeIf { it != 0 })

            val statusLabelView = itemView.findViewById<TextView>(R.id.m_news_text_status_label)
            statusLabelView?.let {
                applyTextViewStyle(statusLabelView, cellStyle.statusLabelStyle, article.nonTransparentStatusLabelColor(cellStyle.statusLabelStyle.color))
            }

            // Layouts with a kicker container paint the kicker colour as the container's
            // background. They then switch the kicker text to white, replacing the colour that was
            // just applied.
            itemView.findViewById<View>(R.id.m_news_kicker_container)?.let {
                it.setBackgroundColor(kickerColor(article, cellStyle))
                kickerView.setTextColor(Color.WHITE)
            }

            itemView.findViewById<TextView>(R.id.m_news_status_label)?.let { statusLabelOverlayView ->
                applyTextViewStyle(statusLabelOverlayView, cellStyle.statusLabelOverlayStyle)
            }

            val titleView = itemView.findViewById<TextView>(R.id.m_news_title)
            if (type == ViewType.FULL_WIDTH_TEXT.ordinal) {
                applyTextViewStyle(titleView, cellStyle.titleStyle, Color.WHITE)
            } else {
                applyTextViewStyle(titleView, cellStyle.titleStyle)
            }

            // Overlay titles are made white after the style is applied; moving this line above
            // applyTextViewStyle would lose the override.
            if (type == ViewType.TOP_IMAGE_OVERLAY.ordinal || type == ViewType.RIGHT_IMAGE_OVERLAY.ordinal) {
                titleView.setTextColor(Color.WHITE)
            }

            itemView.findViewById<TextView>(R.id.m_news_byline)?.let { bylineTextView ->
                applyTextViewStyle(bylineTextView, cellStyle.bylineStyle)
            }

            val dateView = itemView.findViewById<TextView>(R.id.m_news_date)
            if (type == ViewType.FULL_WIDTH_TEXT.ordinal) {
                applyTextViewStyle(dateView, cellStyle.dateStyle, Color.WHITE)
            } else {
                applyTextViewStyle(dateView, cellStyle.dateStyle)
            }

            itemView.findViewById<TextView>(R.id.m_news_date_wide_no_access)?.let { dateViewWideNoAccess ->
                applyTextViewStyle(dateViewWideNoAccess, cellStyle.dateStyle)
            }

            itemView.findViewById<TextView>(R.id.m_news_summary)?.let { summaryTextView ->
                applyTextViewStyle(summaryTextView, cellStyle.summaryStyle)
            }
        }
    }

    /**
     * SMALL_LIST rows take the list-item title and date styles plus the style's background colour.
     * The kicker gets the article colour only when it is non-zero, and the status label, byline
     * and summary are not restyled.
     */
    private fun configureSmallListViewStyle(holder: NewsGridArticleItemViewHolder, cellStyle: NewsListCellStyle, article: NewsArticle) {
        val itemView: View = holder.itemView

        val backgroundView = itemView.findViewById<View>(R.id.m_news_visual_background)
        backgroundView.setBackgroundColor(cellStyle.visualBackgroundColor)

        val titleView = itemView.findViewById<TextView>(R.id.m_news_title)
        applyTextViewStyle(titleView, cellStyle.listItemTitleStyle)

        val dateView = itemView.findViewById<TextView>(R.id.m_news_date)
        applyTextViewStyle(dateView, cellStyle.listItemDateStyle)

        val kickerView = itemView.findViewById<TextView>(R.id.m_news_kicker)
        applyTextViewStyle(kickerView, cellStyle.kickerStyle, article.kickerColor().takeIf { it != 0 })
    }

    /**
     * Headers use only two styles: a COMPACT width gets compactCellStyle, while REGULAR and
     * SUPERWIDE both get regularCellStyle.
     */
    private fun configureFeedHeaderViewStyle(view: View, screenWidth: Float) {
        val cellStyle = if (viewFormat(screenWidth) == ViewFormat.COMPACT) cellStyleFactory.compactCellStyle else cellStyleFactory.regularCellStyle
        val titleView = view.findViewById<TextView>(R.id.m_news_list_feed_header_title)
        applyTextViewStyle(titleView, cellStyle.feedTitleStyle)
    }

    /**
     * Uses the same two-style choice as the feed header and also paints the section divider
     * background.
     */
    private fun configureHeaderViewStyle(view: View, screenWidth: Float) {
        val cellStyle = if (viewFormat(screenWidth) == ViewFormat.COMPACT) cellStyleFactory.compactCellStyle else cellStyleFactory.regularCellStyle
        view.setBackgroundColor(cellStyle.sectionDividerBackgroundColor)
        val titleView = view.findViewById<TextView>(R.id.m_news_list_header_title)
        applyTextViewStyle(titleView, cellStyle.sectionDividerTitleStyle)
    }

    /**
     * Uses the same two-style choice as the other headers, for the group title of small item
     * lists.
     */
    private fun configureSmallItemsListHeaderViewStyle(view: View, screenWidth: Float) {
        val cellStyle = if (viewFormat(screenWidth) == ViewFormat.COMPACT) cellStyleFactory.compactCellStyle else cellStyleFactory.regularCellStyle
        val titleView = view.findViewById<TextView>(R.id.m_list_group_title)
        applyTextViewStyle(titleView, cellStyle.listGroupTitleStyle)
    }

    /**
     * Leading is set only in FONT line-height mode, keeping the view's current multiplier. An
     * explicit colour overrides the style's colour, and null falls back to it. The one-argument
     * setTextSize treats the size as sp.
     */
    private fun applyTextViewStyle(textView: TextView, textViewStyle: TextViewStyle, optionalColor: Int? = null) {
        textView.typeface = textViewStyle.typeface
        textView.setTextSize(textViewStyle.textSizeSP)
        if (textViewStyle.lineHeightMode == LineHeightMode.FONT) {
            textView.setLineSpacing(textViewStyle.leading, textView.lineSpacingMultiplier)
        }
        textView.setTextColor(optionalColor ?: textViewStyle.color)
        textView.setAllCaps(textViewStyle.uppercase)
    }

    private fun createFeedHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        // The width comes from the parent when the holder is created. Before the parent is
        // measured this is 0 dp, so the header is styled COMPACT and keeps that style for the
        // holder's lifetime.
        val screenWidth: Float = Helpers.convertPixelsToDp(context, parent?.measuredWidth?.toFloat() ?: 0f).toFloat()
        val view = layoutInflater.inflate(R.layout.m_list_item_news_feed_title_header, parent, false)
        configureFeedHeaderViewStyle(view, screenWidth)
        val sectionLabelView = view.findViewById<TextView>(R.id.m_news_list_feed_header_title)
        return NewsGridHeaderItemViewHolder(view, sectionLabelView)
    }

    private fun createHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val screenWidth: Float = Helpers.convertPixelsToDp(context, parent?.measuredWidth?.toFloat() ?: 0f).toFloat()
        val view = layoutInflater.inflate(R.layout.m_list_item_news_header, parent, false)
        configureHeaderViewStyle(view, screenWidth)
        val sectionLabelView = view.findViewById<TextView>(R.id.m_news_list_header_title)
        return NewsGridHeaderItemViewHolder(view, sectionLabelView)
    }

    private fun createSmallItemsListHeaderViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val screenWidth: Float = Helpers.convertPixelsToDp(context, parent?.measuredWidth?.toFloat() ?: 0f).toFloat()
        val view = layoutInflater.inflate(R.layout.m_list_item_news_small_list_header, parent, false)
        configureSmallItemsListHeaderViewStyle(view, screenWidth)
        val sectionLabelView = view.findViewById<TextView>(R.id.m_list_group_title)
        return NewsGridHeaderItemViewHolder(view, sectionLabelView)
    }

    /**
     * Looks up every view once; ids a layout lacks become null fields. A loader is created only
     * when the layout has an image view.
     */
    private fun createViewHolderFromLayout(layoutId: Int, parent: ViewGroup?): NewsGridArticleItemViewHolder {
        val screenWidth: Float = Helpers.convertPixelsToDp(context, parent?.measuredWidth?.toFloat() ?: 0f).toFloat()
        val itemView = layoutInflater.inflate(layoutId, parent, false)

        val imageView = itemView.findViewById<ImageView>(R.id.m_news_image)
        val kickerView = itemView.findViewById<TextView>(R.id.m_news_kicker)
        val kickerContainer = itemView.findViewById<View>(R.id.m_news_kicker_container)
        val titleView = itemView.findViewById<TextView>(R.id.m_news_title)
        val dateView = itemView.findViewById<TextView>(R.id.m_news_date)
        val dateViewWideNoAccess = itemView.findViewById<TextView>(R.id.m_news_date_wide_no_access)
        val summaryView = itemView.findViewById<TextView>(R.id.m_news_summary)
        val textContainer = itemView.findViewById<View>(R.id.m_news_text_container)
        val visualBackground = itemView.findViewById<View>(R.id.m_news_visual_background)
        val statusLabelBackground = itemView.findViewById<View>(R.id.m_news_status_label_container)
        val statusLabelView = itemView.findViewById<TextView>(R.id.m_news_status_label)
        val statusLabelOnlyTextView = itemView.findViewById<TextView>(R.id.m_news_text_status_label)
        val bylineTextView = itemView.findViewById<TextView>(R.id.m_news_byline)
        val noAccessIndicatorImageView = itemView.findViewById<ImageView>(R.id.m_news_no_access_indicator)
        val noAccessIndicatorWideImageView = itemView.findViewById<ImageView>(R.id.m_news_no_access_indicator_wide)
        val imageLoader = if (imageView != null) newsFeedFrontImageLoaderFactory.loader(imageView) else null
        val topSpacing: FrameLayout? = itemView.findViewById(R.id.m_news_top_spacing)

        // The status label style for spanned title prefixes always comes from the small group item
        // styles of the current width bucket, whatever the row's own layout style.
        val statusLabelStyle = when (viewFormat(screenWidth)) {
            ViewFormat.COMPACT -> cellStyleFactory.smallGroupItemCompactCellStyle.statusLabelStyle
            ViewFormat.REGULAR -> cellStyleFactory.smallGroupItemRegularCellStyle.statusLabelStyle
            ViewFormat.SUPERWIDE -> cellStyleFactory.smallGroupItemSuperwideCellStyle.statusLabelStyle
        }

        return NewsGridArticleItemViewHolder(itemView, imageView, kickerView, kickerContainer, titleView, dateView, dateViewWideNoAccess, summaryView, textContainer, visualBackground, statusLabelBackground, statusLabelView, statusLabelOnlyTextView, bylineTextView, noAccessIndicatorImageView, noAccessIndicatorWideImageView, imageLoader, topSpacing, statusLabelStyle)
    }

    /**
     * Stores the list so that article binds can measure its width.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecyclerView = recyclerView
    }

    /**
     * Clears the reference, so binds after detaching fall back to COMPACT styles.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        attachedRecyclerView = null
    }

    /**
     * Fires each time a row becomes visible, so subscribers can recheck which rows are on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        visibleViewsChangedPublisher.onNext(Unit)
    }

    /**
     * Publishes first, then cleans up: article holders invalidate their image loader and ad
     * holders drop their ad view, so the next bind starts from an empty state.
     */
    override fun onViewRecycled(viewHolder: RecyclerView.ViewHolder) {
        visibleViewsChangedPublisher.onNext(Unit)
        when (viewHolder) {
            is NewsGridArticleItemViewHolder -> viewHolder.imageLoader?.invalidate()
            is BannerAdViewHolder -> viewHolder.adContainerView.removeAllViews()
        }
    }

    /**
     * Rebuilds only when no feed is stored yet or the new feed is not equal to the stored one, so
     * a null feed arriving while none is stored still rebuilds each time. Banner ads are preloaded
     * before the rows that display them are created.
     */
    fun setContentWithResponse(newsFeed: NewsFeed?) {
        if (this@NewsListAdapter.newsFeed == null || (this@NewsListAdapter.newsFeed != newsFeed)) {
            this@NewsListAdapter.newsFeed = newsFeed

            this.frontSectionBannerAdViewProvider?.preloadAds(newsFeed?.bannerAds?.toList() ?: emptyList())

            this@NewsListAdapter.listItems = this.layouter.createListItems(newsFeed?.items?.toList(), newsFeed?.title)
            // Rebinds every row, because no per-item change set is computed.
            this@NewsListAdapter.notifyDataSetChanged()
        }
    }
}
