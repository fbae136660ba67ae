/*
 * A Runnable that holds three captured values and, when run, passes them to one of two static
 * methods picked by $r8$classId. Each constructor sets that selector and stores its arguments in
 * f$0, f$1 and f$2, and run casts them back in the order the target method takes them. Selector 1
 * leads to the NewsFeedDownloader method and selector 2 to the NewsArticleAssetProvider method.
 */
package fi.selbenix.common.urldownload;

import fi.selbenix.maggio.library.news.NewsFeedDownloader;
import fi.selbenix.maggio.library.news.asset.NewsArticleAssetProvider;

import kotlin.jvm.functions.Function1;

public final /* synthetic */ class URLDownloadQueue$$ExternalSyntheticLambda2 implements Runnable {
    /**
     * Set only by the constructors, to 1 or 2, and read by run to choose which method to call.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ boolean f$2;

    public /* synthetic */ URLDownloadQueue$$ExternalSyntheticLambda2(boolean z, URLDownload uRLDownload, NewsFeedDownloader newsFeedDownloader) {
        this.$r8$classId = 1;
        this.f$2 = z;
        this.f$1 = uRLDownload;
        this.f$0 = newsFeedDownloader;
    }

    public /* synthetic */ URLDownloadQueue$$ExternalSyntheticLambda2(NewsArticleAssetProvider newsArticleAssetProvider, boolean z, Function1 function1) {
        this.$r8$classId = 2;
        this.f$0 = newsArticleAssetProvider;
        this.f$2 = z;
        this.f$1 = function1;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 1:
                NewsFeedDownloader.$r8$lambda$qf1GEVu1isMjTDHX81CTFWOJyAw(this.f$2, (URLDownload) this.f$1, (NewsFeedDownloader) this.f$0);
                return;
            // Any selector other than 1 reaches this branch, so the second constructor's value 2
            // calls the NewsArticleAssetProvider method.
            default:
                NewsArticleAssetProvider.$r8$lambda$DAv5RzyatBVUaNITTWiu9ttrUGI((NewsArticleAssetProvider) this.f$0, this.f$2, (Function1) this.f$1);
                return;
        }
    }
}
