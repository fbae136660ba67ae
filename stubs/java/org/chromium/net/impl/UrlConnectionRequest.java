// Stand-in for the Cronet implementation: one URL request done over java.net.HttpURLConnection.
package org.chromium.net.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.chromium.net.CallbackException;
import org.chromium.net.CronetException;
import org.chromium.net.ExperimentalUrlRequest;
import org.chromium.net.NetworkException;
import org.chromium.net.UploadDataProvider;
import org.chromium.net.UploadDataSink;
import org.chromium.net.UrlRequest;
import org.chromium.net.UrlResponseInfo;

/**
 * start and followRedirect queue connect on a shared daemon pool. connect sends the headers and
 * any upload, then posts onRedirectReceived or onResponseStarted to the caller's executor. Each
 * read queues one blocking read of the body and posts onReadCompleted, or onSucceeded once the
 * stream ends. The first of success, failure or cancel sets mDone under the object's lock. Posted
 * callbacks check mDone, so nothing is delivered after the end.
 */
final class UrlConnectionRequest extends ExperimentalUrlRequest {
    /**
     * When set (e.g. http://127.0.0.1:8080), every request goes to that server instead, with the
     * same path and query, and the host it was meant for in the X-Original-Host header.
     */
    static final String REDIRECT_PROPERTY = "cronet.stub.redirect";

    // Blocking network I/O runs here; callbacks run on the caller's executor as Cronet does.
    private static final ExecutorService IO = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "cronet-stub-io");
        thread.setDaemon(true);
        return thread;
    });

    private final UrlRequest.Callback mCallback;
    private final Executor mExecutor;
    private final List<String[]> mHeaders;
    private final String mUserAgent;
    private final List<String> mUrlChain = new ArrayList<>();
    private String mMethod;
    private UploadDataProvider mUpload;
    private final Executor mUploadExecutor;

    private String mUrl;
    private String mPendingRedirect;
    private HttpURLConnection mConnection;
    private InputStream mBody;
    private Info mInfo;
    private boolean mStarted;
    private volatile boolean mDone;

    private UrlConnectionRequest(Builder builder) {
        mUrl = builder.mUrl;
        mCallback = builder.mCallback;
        mExecutor = builder.mExecutor;
        mHeaders = builder.mHeaders;
        mUserAgent = builder.mUserAgent;
        mMethod = builder.mMethod != null ? builder.mMethod : (builder.mUpload != null ? "POST" : "GET");
        mUpload = builder.mUpload;
        mUploadExecutor = builder.mUploadExecutor;
        mUrlChain.add(mUrl);
    }

    static URL redirectedUrl(URL url) throws IOException {
        String base = System.getProperty(REDIRECT_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        String file = url.getFile();
        return new URL(new URL(base), file.isEmpty() ? "/" : file);
    }

    static HttpURLConnection open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) redirectedUrl(url).openConnection();
        if (System.getProperty(REDIRECT_PROPERTY) != null) {
            connection.setRequestProperty("X-Original-Host", url.getAuthority());
        }
        return connection;
    }

    @Override
    public synchronized void start() {
        if (mStarted) {
            throw new IllegalStateException("Request is already started.");
        }
        mStarted = true;
        IO.execute(this::connect);
    }

    private void connect() {
        try {
            HttpURLConnection connection = open(new URL(mUrl));
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(60_000);
            connection.setReadTimeout(60_000);
            connection.setRequestMethod(mMethod);
            connection.setRequestProperty("User-Agent", mUserAgent);
            for (String[] header : mHeaders) {
                connection.setRequestProperty(header[0], header[1]);
            }
            synchronized (this) {
                if (mDone) {
                    return;
                }
                mConnection = connection;
            }
            if (mUpload != null) {
                byte[] body = readUpload();
                connection.setDoOutput(true);
                // Unlike Cronet, which streams the provider's data and sends it in chunks when the
                // length is unknown, the whole body is read into memory first and sent with a
                // fixed length.
                connection.setFixedLengthStreamingMode(body.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            mInfo = new Info(mUrlChain, code, connection.getResponseMessage(), headers(connection));
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                mPendingRedirect = new URL(new URL(mUrl), location).toString();
                // 303, and 301/302 after a POST, continue as a GET without a body.
                if (code == 303 || ((code == 301 || code == 302) && "POST".equals(mMethod))) {
                    mMethod = "GET";
                    mUpload = null;
                }
                connection.disconnect();
                post(() -> mCallback.onRedirectReceived(this, mInfo, mPendingRedirect));
            } else {
                mBody = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                post(() -> mCallback.onResponseStarted(this, mInfo));
            }
        } catch (IOException e) {
            fail(e);
        }
    }

    private static Map<String, List<String>> headers(HttpURLConnection connection) {
        // Keys keep the server's casing and match case-sensitively, where Cronet's header map
        // ignores case.
        Map<String, List<String>> headers = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            if (entry.getKey() != null) {
                headers.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
            }
        }
        return Collections.unmodifiableMap(headers);
    }

    private byte[] readUpload() throws IOException {
        long length = mUpload.getLength();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(16 * 1024);
        BlockingSink sink = new BlockingSink();
        while (!sink.mFinalChunk && (length < 0 || out.size() < length)) {
            buffer.clear();
            mUploadExecutor.execute(() -> {
                try {
                    mUpload.read(sink, buffer);
                } catch (Exception e) {
                    sink.onReadError(e);
                }
            });
            sink.await();
            buffer.flip();
            byte[] chunk = new byte[buffer.remaining()];
            buffer.get(chunk);
            out.write(chunk);
        }
        mUpload.close();
        return out.toByteArray();
    }

    @Override
    public synchronized void followRedirect() {
        if (mPendingRedirect == null) {
            throw new IllegalStateException("No redirect to follow.");
        }
        mUrl = mPendingRedirect;
        mPendingRedirect = null;
        mUrlChain.add(mUrl);
        IO.execute(this::connect);
    }

    @Override
    public void read(ByteBuffer buffer) {
        // No checks are made here, where Cronet throws if read comes at the wrong time or the
        // buffer has no room left.
        IO.execute(() -> {
            try {
                byte[] bytes = new byte[buffer.remaining()];
                int count = mBody == null ? -1 : mBody.read(bytes);
                if (count < 0) {
                    synchronized (this) {
                        if (mDone) {
                            return;
                        }
                        mDone = true;
                    }
                    close();
                    mExecutor.execute(() -> mCallback.onSucceeded(this, mInfo));
                    return;
                }
                buffer.put(bytes, 0, count);
                post(() -> mCallback.onReadCompleted(this, mInfo, buffer));
            } catch (IOException e) {
                fail(e);
            }
        });
    }

    @Override
    public void cancel() {
        synchronized (this) {
            if (mDone || !mStarted) {
                return;
            }
            mDone = true;
        }
        IO.execute(this::close);
        mExecutor.execute(() -> mCallback.onCanceled(this, mInfo));
    }

    @Override
    public boolean isDone() {
        return mDone;
    }

    @Override
    public void getStatus(UrlRequest.StatusListener listener) {
        // Only IDLE or INVALID, where Cronet reports the stage a live request is in, such as
        // waiting for the response or reading it.
        listener.onStatus(mDone ? UrlRequest.Status.INVALID : UrlRequest.Status.IDLE);
    }

    private void post(CallbackTask task) {
        mExecutor.execute(() -> {
            if (mDone) {
                return;
            }
            try {
                task.run();
            } catch (Exception e) {
                fail(new StubCallbackException(e));
            }
        });
    }

    private void fail(Exception e) {
        synchronized (this) {
            if (mDone) {
                return;
            }
            mDone = true;
        }
        close();
        CronetException error = e instanceof CronetException ? (CronetException) e : new StubNetworkException(e);
        mExecutor.execute(() -> mCallback.onFailed(this, mInfo, error));
    }

    private void close() {
        try {
            if (mBody != null) {
                mBody.close();
            }
        } catch (IOException ignored) {
            // Closing only frees the connection.
        }
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    private interface CallbackTask {
        void run() throws Exception;
    }

    private static final class BlockingSink extends UploadDataSink {
        private final Semaphore mSignal = new Semaphore(0);
        private Exception mError;
        private boolean mFinalChunk;

        void await() throws IOException {
            mSignal.acquireUninterruptibly();
            if (mError != null) {
                throw new IOException("Upload failed", mError);
            }
        }

        @Override public void onReadSucceeded(boolean finalChunk) { mFinalChunk = finalChunk; mSignal.release(); }
        @Override public void onReadError(Exception e) { mError = e; mSignal.release(); }
        @Override public void onRewindSucceeded() { mSignal.release(); }
        @Override public void onRewindError(Exception e) { mError = e; mSignal.release(); }
    }

    private static final class StubCallbackException extends CallbackException {
        StubCallbackException(Throwable cause) {
            super("Exception in UrlRequest.Callback", cause);
        }
    }

    private static final class StubNetworkException extends NetworkException {
        private final int mErrorCode;

        StubNetworkException(Exception cause) {
            super("Network request failed: " + cause, cause);
            if (cause instanceof UnknownHostException) {
                mErrorCode = ERROR_HOSTNAME_NOT_RESOLVED;
            } else if (cause instanceof ConnectException) {
                mErrorCode = ERROR_CONNECTION_REFUSED;
            } else if (cause instanceof SocketTimeoutException) {
                mErrorCode = ERROR_TIMED_OUT;
            } else {
                // Every other IOException becomes ERROR_OTHER, where Cronet has codes of its own
                // for resets, closed connections and lost networks.
                mErrorCode = ERROR_OTHER;
            }
        }

        @Override public int getErrorCode() { return mErrorCode; }
        /**
         * Always 0, where Cronet gives its internal net error code.
         */
        @Override public int getCronetInternalErrorCode() { return 0; }
        @Override public boolean immediatelyRetryable() { return mErrorCode == ERROR_CONNECTION_REFUSED; }
    }

    private static final class Info extends UrlResponseInfo {
        private final List<String> mUrlChain;
        private final int mStatus;
        private final String mStatusText;
        private final Map<String, List<String>> mHeaders;

        Info(List<String> urlChain, int status, String statusText, Map<String, List<String>> headers) {
            mUrlChain = new ArrayList<>(urlChain);
            mStatus = status;
            mStatusText = statusText;
            mHeaders = headers;
        }

        @Override public String getUrl() { return mUrlChain.get(mUrlChain.size() - 1); }
        @Override public List<String> getUrlChain() { return mUrlChain; }
        @Override public int getHttpStatusCode() { return mStatus; }
        @Override public String getHttpStatusText() { return mStatusText; }
        @Override public Map<String, List<String>> getAllHeaders() { return mHeaders; }
        @Override public boolean wasCached() { return false; }
        @Override public String getNegotiatedProtocol() { return "http/1.1"; }
        @Override public String getProxyServer() { return null; }
        /**
         * Always 0, where Cronet counts the bytes received from the network.
         */
        @Override public long getReceivedByteCount() { return 0; }

        @Override
        public List<Map.Entry<String, String>> getAllHeadersAsList() {
            List<Map.Entry<String, String>> list = new ArrayList<>();
            for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
                for (String value : entry.getValue()) {
                    list.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), value));
                }
            }
            return list;
        }

        @Override
        public String toString() {
            return "UrlResponseInfo[" + getUrl() + "]: " + mStatus + " " + mStatusText;
        }
    }

    static final class Builder extends ExperimentalUrlRequest.Builder {
        private final String mUrl;
        private final UrlRequest.Callback mCallback;
        private final Executor mExecutor;
        private final String mUserAgent;
        private final List<String[]> mHeaders = new ArrayList<>();
        private String mMethod;
        private UploadDataProvider mUpload;
        private Executor mUploadExecutor;

        Builder(String url, UrlRequest.Callback callback, Executor executor, String userAgent) {
            mUrl = url;
            mCallback = callback;
            mExecutor = executor;
            mUserAgent = userAgent;
        }

        @Override public ExperimentalUrlRequest.Builder setHttpMethod(String method) { mMethod = method; return this; }
        @Override public ExperimentalUrlRequest.Builder addHeader(String name, String value) { mHeaders.add(new String[] {name, value}); return this; }
        @Override public ExperimentalUrlRequest.Builder disableCache() { return this; }
        @Override public ExperimentalUrlRequest.Builder setPriority(int priority) { return this; }
        /**
         * Has no effect because executors are never checked, whereas without this call Cronet
         * fails a request whose executor runs callbacks inline.
         */
        @Override public ExperimentalUrlRequest.Builder allowDirectExecutor() { return this; }

        @Override
        public ExperimentalUrlRequest.Builder setUploadDataProvider(UploadDataProvider provider, Executor executor) {
            mUpload = provider;
            mUploadExecutor = executor;
            return this;
        }

        @Override
        public ExperimentalUrlRequest build() {
            return new UrlConnectionRequest(this);
        }
    }
}
