/*
 * Holds a request's settings, which callers set before queueing, and its result state, which the
 * download code fills in as the request runs. Cancelling reaches both the running network request,
 * given through setNetworkRequest, and the owning URLDownloadQueue, given through setQueue.
 * Retries and resumes keep the same object: rangeBeginValue and checkForFullFileInNextRetry carry
 * state from one attempt to the next. reset clears a finished run before the object is queued
 * again.
 */
package fi.selbenix.common.urldownload;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import fi.selbenix.common.interfaces.Cancelable;

/**
 * One HTTP request and its result. The body goes to destinationFile, or to memory
 * (getDownloadedBytes) when there is none. URLDownloadQueue runs it through Cronet; the listener
 * hears of start, response, progress and completion.
 */
public class URLDownload implements Cancelable {
    /**
     * requestMethodString sends the enum name as the method, for example PATCH.
     */
    public enum RequestMethod { GET, POST, PUT, DELETE, HEAD, PATCH }

    /**
     * Decides from the status and headers whether the response body is read. Without it a file
     * download skips bodies of 4xx/5xx replies, so an error page never overwrites a partial file,
     * and HEAD reads none.
     */
    public interface ResponseInterceptor {
        boolean shouldDownloadBody(int httpStatusCode, RequestMethod requestMethod, Map<String, String> responseHeaders);
    }

    /**
     * Only onCompletion has to be overridden; the other callbacks do nothing by default.
     */
    public abstract static class Listener {
        public void onStart(URLDownload download) { }

        public void onReceivedResponse(URLDownload download) { }

        public void onProgress(URLDownload download, long receivedBytes, long totalBytes) { }

        /**
         * exception can be null, and Kotlin overrides declare it as Exception?.
         */
        public abstract void onCompletion(URLDownload download, boolean success, Exception exception);
    }

    /**
     * Not final, because setURL moves the download to a cookie redirect's target.
     */
    private URL mUrl;
    /**
     * Fixed at construction; null means the body is kept in memory, which also rules out resuming
     * and changes the default interceptor.
     */
    private final File mDestinationFile;
    private RequestMethod mRequestMethod = RequestMethod.GET;
    /**
     * The LinkedHashMap keeps headers in insertion order; names are plain keys that respect case,
     * so cookie and Cookie are separate entries.
     */
    private final Map<String, String> mRequestHeaders = new LinkedHashMap<>();
    private byte[] mBytesToUpload;
    private String mContentType;
    private boolean mResumeAllowed = true;
    /**
     * Timeouts are in milliseconds: by default 30 seconds to connect, 30 seconds between reads,
     * and no overall limit.
     */
    private int mConnectTimeout = 30_000;
    private int mReadTimeout = 30_000;
    private int mCallTimeout = 0;
    private Listener mListener;
    private ResponseInterceptor mResponseInterceptor;
    /**
     * Null until setQueue is called; cancel uses it to take the download out of the queue.
     */
    private URLDownloadQueue mQueue;
    /**
     * The handle of the running attempt, used by cancel; reset clears it.
     */
    private Cancelable mNetworkRequest;

    /**
     * Volatile because the timeout handler writes mTimedOut on its timer thread and cancel may run
     * on another thread, while other code reads both.
     */
    private volatile boolean mCanceled;
    private volatile boolean mTimedOut;
    private int mHttpStatusCode;
    private Map<String, String> mResponseHeaders;
    private String mEtag;
    private long mExpectedContentLength;
    private long mReceivedBytes;
    /**
     * The byte offset where the current request's range starts; getExpectedTotalContentLength and
     * isFullFileOnDisk add it to lengths from a 206 reply.
     */
    private long mRangeBeginValue;
    /**
     * A single-use flag that CronetRetryHandler.isFullFileOnDisk reads and clears.
     */
    private boolean mCheckForFullFileInNextRetry;
    /**
     * Never null: it starts empty, and both setDownloadedBytes and reset keep it a real array.
     */
    private byte[] mDownloadedBytes = new byte[0];

    public URLDownload(URL url) {
        this(url, null);
    }

    public URLDownload(URL url, File destinationFile) {
        mUrl = url;
        mDestinationFile = destinationFile;
    }

    /** The URL for text, or null when it is not a valid URL. */
    public static URL getUrlFromString(String url) {
        try {
            // Only MalformedURLException is turned into null here.
            return new URL(url);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public URL getURL() { return mUrl; }

    /** A redirect that must be followed by a new request points the download at its target. */
    void setURL(URL url) { mUrl = url; }

    public File getDestinationFile() { return mDestinationFile; }

    public RequestMethod getRequestMethod() { return mRequestMethod; }

    public void setRequestMethod(RequestMethod requestMethod) { mRequestMethod = requestMethod; }

    public String requestMethodString() { return mRequestMethod.name(); }

    public Map<String, String> getRequestHeaders() { return mRequestHeaders; }

    /**
     * A null value removes the header, so setRequestHeader("Cookie", null) keeps cookies out of
     * later attempts.
     */
    public void setRequestHeader(String name, String value) {
        if (value == null) {
            mRequestHeaders.remove(name);
        } else {
            mRequestHeaders.put(name, value);
        }
    }

    public void setBearerToken(String token) { setRequestHeader("Authorization", "Bearer " + token); }

    public byte[] getBytesToUpload() { return mBytesToUpload; }

    public void setBytesToUpload(byte[] bytes) { mBytesToUpload = bytes; }

    public String getContentType() { return mContentType; }

    public void setContentType(String contentType) { mContentType = contentType; }

    /** A file download resumes from the bytes already in its file unless this is turned off. */
    public boolean canTryResume() { return mDestinationFile != null && mResumeAllowed; }

    public void setResumeAllowed(boolean resumeAllowed) { mResumeAllowed = resumeAllowed; }

    /** Milliseconds until the response must start; 0 waits for ever. */
    public int getConnectTimeout() { return mConnectTimeout; }

    public void setConnectTimeout(int milliseconds) { mConnectTimeout = milliseconds; }

    /** Milliseconds allowed between two reads of the body; 0 waits for ever. */
    public int getReadTimeout() { return mReadTimeout; }

    public void setReadTimeout(int milliseconds) { mReadTimeout = milliseconds; }

    /** Milliseconds the whole request may take; 0 means no limit. */
    public int getCallTimeout() { return mCallTimeout; }

    public void setCallTimeout(int milliseconds) { mCallTimeout = milliseconds; }

    public Listener getListener() { return mListener; }

    public void setListener(Listener listener) { mListener = listener; }

    public ResponseInterceptor getResponseInterceptor() {
        if (mResponseInterceptor != null) {
            return mResponseInterceptor;
        }
        // A new lambda is built on each call: a file download with a 404 gives false, a memory
        // download with a 404 gives true so the error body is kept, and HEAD always gives false.
        return (status, method, headers) ->
                method != RequestMethod.HEAD && !(mDestinationFile != null && status >= 400);
    }

    public void setResponseInterceptor(ResponseInterceptor interceptor) { mResponseInterceptor = interceptor; }

    public void setQueue(URLDownloadQueue queue) { mQueue = queue; }

    public Cancelable getNetworkRequest() { return mNetworkRequest; }

    public void setNetworkRequest(Cancelable networkRequest) { mNetworkRequest = networkRequest; }

    public boolean isCanceled() { return mCanceled; }

    /**
     * Stops the request if it runs and takes the download out of its queue. No listener is told.
     */
    @Override
    public void cancel() {
        // The flag is set first; the field is read into a local so it is checked and called on the
        // same value.
        mCanceled = true;
        Cancelable request = mNetworkRequest;
        if (request != null) {
            request.cancel();
        }
        if (mQueue != null) {
            // A download that has not started has no network request to cancel, so this is the
            // only step that reaches it.
            mQueue.cancelDownload(this);
        }
    }

    public boolean didTimeout() { return mTimedOut; }

    public void setTimedOut(boolean timedOut) { mTimedOut = timedOut; }

    /** Clears the state of an earlier run, so the download can be queued again. */
    public void reset() {
        mCanceled = false;
        mTimedOut = false;
        mHttpStatusCode = 0;
        mResponseHeaders = null;
        mExpectedContentLength = 0;
        mReceivedBytes = 0;
        mRangeBeginValue = 0;
        mCheckForFullFileInNextRetry = false;
        mDownloadedBytes = new byte[0];
        mNetworkRequest = null;
    }

    public int getHttpStatusCode() { return mHttpStatusCode; }

    public void setHttpStatusCode(int httpStatusCode) { mHttpStatusCode = httpStatusCode; }

    public Map<String, String> getResponseHeaders() { return mResponseHeaders; }

    public void setResponseHeaders(Map<String, String> responseHeaders) { mResponseHeaders = responseHeaders; }

    public String getEtag() { return mEtag; }

    public void setEtag(String etag) { mEtag = etag; }

    public long getExpectedContentLength() { return mExpectedContentLength; }

    public void setExpectedContentLength(long expectedContentLength) { mExpectedContentLength = expectedContentLength; }

    /** The whole resource's length: a resumed (206) reply only counts the part after the range start. */
    public long getExpectedTotalContentLength() {
        // A 206 with the range starting at 1000 and a Content-Length of 500 gives 1500; a 200 with
        // a Content-Length of 1500 also gives 1500.
        return mHttpStatusCode == 206 ? mRangeBeginValue + mExpectedContentLength : mExpectedContentLength;
    }

    /**
     * Changed only by onProgressUpdate, so this is the last count reported there.
     */
    public long getReceivedResponseLength() { return mReceivedBytes; }

    public long getRangeBeginValue() { return mRangeBeginValue; }

    public void setRangeBeginValue(long rangeBeginValue) { mRangeBeginValue = rangeBeginValue; }

    public boolean getCheckForFullFileInNextRetry() { return mCheckForFullFileInNextRetry; }

    public void setCheckForFullFileInNextRetry(boolean check) { mCheckForFullFileInNextRetry = check; }

    /** The in-memory body; empty for file downloads and before completion. */
    public byte[] getDownloadedBytes() { return mDownloadedBytes; }

    /**
     * Null becomes an empty array, so the UTF-8 getter and Body can rely on a real array.
     */
    public void setDownloadedBytes(byte[] bytes) { mDownloadedBytes = bytes != null ? bytes : new byte[0]; }

    /** The in-memory body as UTF-8 text, or null when there is none. */
    public String getResponseAsUTF8String() {
        // An empty body gives null, the same as Body.asOptionalUTF8.
        if (mDownloadedBytes.length == 0) {
            return null;
        }
        return new String(mDownloadedBytes, StandardCharsets.UTF_8);
    }

    /**
     * These notifiers call the listener on the caller's thread and do nothing when no listener is
     * set.
     */
    public void notifyListenerOnStart() {
        if (mListener != null) {
            mListener.onStart(this);
        }
    }

    public void notifyListenerOnReceivedResponse() {
        if (mListener != null) {
            mListener.onReceivedResponse(this);
        }
    }

    public void onProgressUpdate(long receivedBytes, long totalBytes) {
        // The count is stored before the listener runs, so a listener that reads
        // getReceivedResponseLength sees the new value.
        mReceivedBytes = receivedBytes;
        if (mListener != null) {
            mListener.onProgress(this, receivedBytes, totalBytes);
        }
    }

    /**
     * Only passes on the outcome; the success flag and the exception come from the caller, and no
     * state is changed.
     */
    public void notifyListenerOnDownloadComplete(boolean success, Exception exception) {
        if (mListener != null) {
            mListener.onCompletion(this, success, exception);
        }
    }

    @Override
    public String toString() {
        return "URLDownload{" + mRequestMethod + " " + mUrl + (mDestinationFile != null ? " -> " + mDestinationFile : "") + "}";
    }
}
