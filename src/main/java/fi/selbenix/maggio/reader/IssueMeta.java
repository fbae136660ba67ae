/*
 * Ties an issue ID to its directory and loads the parsed Issue through the Factory on demand.
 * Cancelling and invalidating both make later loads fail. Invalidating also drops the loaded issue
 * and the path, so their getters return null afterwards.
 */
package fi.selbenix.maggio.reader;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.concurrent.Executor;

import fi.selbenix.ads.AdManager;
import fi.selbenix.maggio.reader.loading.Factory;
import fi.selbenix.maggio.reader.model.Issue;

/**
 * An issue in a directory and its metadata, once loaded. After invalidate() it holds nothing.
 */
public class IssueMeta {
    private final String mIssueID;
    @Nullable
    private File mBasePath;
    private final AdManager mAdManager;
    protected final Factory mFactory;
    protected final Executor mFileSystemExecutor;
    @Nullable
    private Issue mIssue;
    /**
     * Volatile, so a cancel made on one thread is seen by a load running on another.
     */
    private volatile boolean mCancelled;
    /**
     * Only recorded here; nothing in this class acts on it.
     */
    private boolean mWillBeDeleted;

    public IssueMeta(String issueID, File basePath, AdManager adManager, Factory factory, Executor fileSystemExecutor) {
        mIssueID = issueID;
        mBasePath = basePath;
        mAdManager = adManager;
        mFactory = factory;
        mFileSystemExecutor = fileSystemExecutor;
    }

    /**
     * Blocking. Returns the failure rather than throwing it; null means the metadata loaded.
     */
    @Nullable
    public Exception loadMetadata() {
        if (mCancelled || mBasePath == null) {
            // A cancelled or invalidated issue fails here without touching the disk.
            return new IllegalStateException("issue " + mIssueID + " is no longer available");
        }
        try {
            // Only a successful load replaces mIssue; a failure leaves any earlier result in
            // place.
            mIssue = mFactory.loadIssue(mIssueID, mBasePath);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    public String getIssueID() {
        return mIssueID;
    }

    @Nullable
    public File getBasePath() {
        return mBasePath;
    }

    @Nullable
    public Issue getIssue() {
        return mIssue;
    }

    public AdManager getAdManager() {
        return mAdManager;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean willBeDeletedFlag() {
        return mWillBeDeleted;
    }

    public void cancel() {
        mCancelled = true;
    }

    public void willBeDeleted() {
        mWillBeDeleted = true;
    }

    public void invalidate() {
        // Does not set the cancelled flag; the null base path alone makes later loads fail.
        mIssue = null;
        mBasePath = null;
    }
}
