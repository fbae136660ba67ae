// Stand-in for the Cronet implementation: an engine whose URL requests run over java.net.HttpURLConnection.
package org.chromium.net.impl;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.util.concurrent.Executor;

import org.chromium.net.BidirectionalStream;
import org.chromium.net.ExperimentalBidirectionalStream;
import org.chromium.net.ExperimentalCronetEngine;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.UrlRequest;

/**
 * Hands each request builder the user agent fixed at build time.
 */
class UrlConnectionEngine extends ExperimentalCronetEngine {
    private final String mUserAgent;

    UrlConnectionEngine(String userAgent) {
        mUserAgent = userAgent;
    }

    @Override
    public ExperimentalUrlRequest.Builder newUrlRequestBuilder(String url, UrlRequest.Callback callback, Executor executor) {
        return new UrlConnectionRequest.Builder(url, callback, executor, mUserAgent);
    }

    @Override
    public ExperimentalBidirectionalStream.Builder newBidirectionalStreamBuilder(String url, BidirectionalStream.Callback callback, Executor executor) {
        throw new UnsupportedOperationException("Bidirectional streams are not supported");
    }

    @Override public String getVersionString() { return "Cronet/72.3626.96@HttpURLConnection"; }
    @Override public void shutdown() { }
    @Override public void startNetLogToFile(String fileName, boolean logAll) { }
    @Override public void stopNetLog() { }
    @Override public byte[] getGlobalMetricsDeltas() { return new byte[0]; }

    @Override
    public URLConnection openConnection(URL url) throws IOException {
        return UrlConnectionRequest.open(url);
    }

    @Override
    public URLStreamHandlerFactory createURLStreamHandlerFactory() {
        // Null for every protocol, leaving URL's default handlers; Cronet's factory handles http
        // and https itself.
        return protocol -> null;
    }
}
