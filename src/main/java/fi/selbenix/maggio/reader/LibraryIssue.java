/*
 * Extends IssueMeta with what the reader needs once an issue is open: the rendering lifecycle that
 * IssueReaderActivity hands to its page adapter, and flags for preplaced ads and crosswords. All
 * three are set in the constructor and never change.
 */
package fi.selbenix.maggio.reader;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.concurrent.Executor;

import fi.selbenix.ads.AdManager;
import fi.selbenix.maggio.reader.loading.Factory;
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycle;
import fi.selbenix.maggio.reader.rendering.IssueRenderingLifecycleListener;

/**
 * An issue of the library as the reader opens it: its metadata, the rendering lifecycle its pages
 * are drawn through, and the reader options fixed when it was made.
 */
public class LibraryIssue extends IssueMeta {
    /**
     * When this is null, IssueReaderActivity's adapter leaves pages that are not cached blank.
     */
    @Nullable
    private final IssueRenderingLifecycle mRenderingLifecycle;
    private final boolean mDisablePreplacedAds;
    private final boolean mEnableCrosswords;

    public LibraryIssue(String issueID, File basePath, AdManager adManager, Factory factory, Executor fileSystemExecutor,
                        @Nullable IssueRenderingLifecycle renderingLifecycle, boolean disablePreplacedAds, boolean enableCrosswords) {
        super(issueID, basePath, adManager, factory, fileSystemExecutor);
        mRenderingLifecycle = renderingLifecycle;
        mDisablePreplacedAds = disablePreplacedAds;
        mEnableCrosswords = enableCrosswords;
    }

    @Nullable
    public IssueRenderingLifecycleListener getCommonBitmapManagerInfoLoadListener() {
        return mRenderingLifecycle;
    }

    @Nullable
    public IssueRenderingLifecycle getRenderingLifecycle() {
        return mRenderingLifecycle;
    }

    public boolean arePreplacedAdsDisabled() {
        return mDisablePreplacedAds;
    }

    public boolean areCrosswordsEnabled() {
        return mEnableCrosswords;
    }
}
