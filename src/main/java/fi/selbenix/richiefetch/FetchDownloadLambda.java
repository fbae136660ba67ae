/*
 * Holds four untyped fields that one of two constructors fills. Each interface method casts the
 * fields back to the types its constructor took. getDownload builds a file download from the
 * factory, URL, destination path and required flag. subscribe passes the billing client, sku,
 * acknowledged flag, Gson and emitter on to FetchAllPurchases.
 */
package fi.selbenix.richiefetch;

import com.android.billingclient.api.BillingClient;
import com.google.gson.Gson;

import fi.selbenix.maggio.library.billing.operations.FetchAllPurchases;
import fi.selbenix.richiefetch.download.IFileDownload;
import fi.selbenix.richiefetch.download.IFileDownloadFactory;
import fi.selbenix.richiefetch.download.ManifestFileDownload;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

@SuppressWarnings("PMD")
public final class FetchDownloadLambda implements ManifestFileDownload.DownloadFactory, SingleOnSubscribe {
    public final Object target;
    public final String name;
    public final boolean flag;
    public final Object extra;

    public FetchDownloadLambda(BillingClient connection, String sku, boolean acknowledged, Gson adapter) {
        this.target = connection;
        this.name = sku;
        this.flag = acknowledged;
        this.extra = adapter;
    }

    public FetchDownloadLambda(IFileDownloadFactory downloadFactory,
            String srcUrl, String destinationPath, boolean required) {
        this.target = downloadFactory;
        this.name = srcUrl;
        this.extra = destinationPath;
        this.flag = required;
    }

    /**
     * Only instances built by the download constructor can serve this call; otherwise the cast of
     * target throws ClassCastException.
     */
    @Override
    public IFileDownload getDownload() {
        return ((IFileDownloadFactory) this.target).getFileDownload(this.name, (String) this.extra, this.flag);
    }

    /**
     * Only instances built by the billing constructor can serve this call, for the same reason.
     */
    @Override
    public void subscribe(SingleEmitter emitter) {
        FetchAllPurchases.$r8$lambda$NUhh2uS0KSOjlhvoC2BNWQ_npwM((BillingClient) this.target, this.name, this.flag, (Gson) this.extra, emitter);
    }
}
