package fi.selbenix.maggio.library.n3k

import fi.selbenix.common.ExecutorPool
import fi.selbenix.common.Log
import fi.selbenix.common.appconfig.n3k.LayoutSpecification
import fi.selbenix.common.appconfig.n3k.LayoutSpecificationParser
import fi.selbenix.common.rx.KeepAliveDisposable
import fi.selbenix.maggio.library.AppConfigListenerObservable
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.assetpacks.AssetPack
import fi.selbenix.maggio.library.assetpacks.AssetPackHolder
import fi.selbenix.maggio.library.io.model.AppConfig
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * A concrete implementation that will load the correct [LayoutSpecification] whenever [AppConfig]
 * or related assets update.
 */
class ConfigSelector internal constructor(
    appConfigObservable: Observable<N3KConfig>,
    assetAccessObservable: Observable<AssetAccess>
) : Observable<ConfigSelector.Selection>() {
    sealed class Selection {
        abstract val specification: LayoutSpecification?

        data class Spec(override val specification: LayoutSpecification) : Selection()
        object NoSpecFound : Selection() {
            override val specification: LayoutSpecification?
                get() = null
        }
    }

    /**
     * Holds the combination of N3K AppConfig and the name of the asset.
     */
    internal data class N3KConfig(val layoutSpec: LayoutSpecification?, val assetName: String?)

    /**
     * Keeps the latest selection, so each new subscriber gets it at once.
     */
    private val specSubject: BehaviorSubject<Selection> = BehaviorSubject.create()

    init {
        // Combine the config and the assets, then turn them into a layout selection.
        Observable.combineLatest(appConfigObservable, assetAccessObservable) { config, access -> Pair(config, access) }
            .observeOn(Schedulers.io())
            .map { loadConfigAsset(it.first, it.second) } // Load the configured asset.
            .observeOn(Schedulers.computation())
            .map(::processAsset) // Process the loaded asset.
            .map(::findSpecification) // Find a layout spec.
            .observeOn(Schedulers.from(ExecutorPool.uiExecutor))
            .subscribe(specSubject)
    }

    /**
     * Returns the layout specification of the latest selection, or null when none was found.
     */
    fun getLayoutSpec(): LayoutSpecification? {
        return when (val spec = specSubject.getValue()) {
            is Selection.Spec -> spec.specification
            Selection.NoSpecFound, null -> null
        }
    }

    /**
     * A null observer is ignored. All others subscribe to specSubject, not to the pipeline
     * directly.
     */
    override fun subscribeActual(observer: Observer<in Selection>?) {
        if (observer == null) {
            return
        }
        val wrappingObserver = KeepAliveDisposable.WrappingObserver(observer, this)
        specSubject.subscribe(wrappingObserver)
    }

    companion object {
        /**
         * Creates a [ConfigSelector] that automatically updates when
         * [AppConfig] or [AssetPack]s change.
         */
        fun makeLive(userProfile: UserProfile): ConfigSelector {
            // N3KConfig is a data class, so an AppConfig change that leaves both fields equal
            // triggers no reload.
            val appConfig: Observable<N3KConfig> =
                AppConfigListenerObservable(userProfile).map { config: AppConfig ->
                    N3KConfig(config.news3000Config, config.news3000Asset)
                }
                    .distinctUntilChanged()

            // A new asset pack that keeps the same assetsDir is dropped, so no reload happens.
            val assets: Observable<AssetAccess> = AssetPackHolder.getAssetPackObservable()
                .distinctUntilChanged { assetPack: AssetPack -> assetPack.assetsDir }
                .map(AssetAccess.Companion::useDir)
            return ConfigSelector(appConfig, assets)
        }
    }
}

/**
 * Reads the config's asset from the asset pack; no asset name or a missing file gives no data.
 */
private fun loadConfigAsset(config: ConfigSelector.N3KConfig, assetAccess: AssetAccess): AssetLoadResult =
    AssetLoadResult(config, config.assetName?.let(assetAccess::data))

/**
 * A spec in the asset wins over the one in the app config; an asset that fails to parse is
 * logged and the app config's spec is used.
 */
private fun processAsset(result: AssetLoadResult): AssetProcessingResult {
    val asset = result.asset ?: return AssetProcessingResult(result.config, result.config.layoutSpec)
    return try {
        AssetProcessingResult(result.config, LayoutSpecificationParser.parse(String(asset, Charsets.UTF_8)))
    } catch (error: Exception) {
        Log.warn("Failed to parse n3k layout asset ${result.config.assetName}: $error")
        AssetProcessingResult(result.config, result.config.layoutSpec)
    }
}

private fun findSpecification(result: AssetProcessingResult): ConfigSelector.Selection =
    result.spec?.let { ConfigSelector.Selection.Spec(it) } ?: ConfigSelector.Selection.NoSpecFound
