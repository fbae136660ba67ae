/*
 * Runs one conditional GET for the ad selector and turns the outcome into a callback with three
 * cases. A new body and etag is a success, no body because nothing changed is also a success, and
 * anything else is a failure.
 */
package fi.selbenix.ads;

import fi.selbenix.ads.interfaces.IAppdataNetworking;
import fi.selbenix.common.urldownload.URLDownload;

/**
 * Fetches the ad selector with If-None-Match, so an unchanged selector costs a 304.
 */
public class SlotAdSelectorDownloader {
    public interface Callback {
        /**
         * Called on the download thread. selector is null when the server answered 304.
         */
        void onResult(boolean success, String selector, String etag);
    }

    private final IAppdataNetworking mAppdataNetworking;
    private final URLDownload mDownload;

    public SlotAdSelectorDownloader(IAppdataNetworking appdataNetworking, URLDownload etagDownload) {
        mAppdataNetworking = appdataNetworking;
        mDownload = etagDownload;
    }

    public void download(String etag, Callback callback) {
        // The same download object is queued again on every refresh; a null etag drops the header.
        mDownload.setRequestHeader("If-None-Match", etag);
        mDownload.setListener(new URLDownload.Listener() {
            @Override
            public void onCompletion(URLDownload download, boolean success, Exception error) {
                int status = download.getHttpStatusCode();
                if (status == 304) {
                    // On 304 the etag that was sent is passed back, so the caller keeps its cached
                    // selector and etag.
                    callback.onResult(true, null, etag);
                } else if (success && status / 100 == 2 && download.getResponseAsUTF8String() != null) {
                    callback.onResult(true, download.getResponseAsUTF8String(), download.getEtag());
                } else {
                    // Any other status, or a 2xx without a body, reports failure with no selector.
                    callback.onResult(false, null, null);
                }
            }
        });
        mAppdataNetworking.prioritizeDownloadWithCancellationOfPreviousInstances(mDownload);
    }
}
