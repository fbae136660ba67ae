/*
 * Holds the shared services an issue needs and parses the metadata in an issue directory into an
 * Issue. loadIssue reads only the file, and the getters pass the services on to callers.
 */
package fi.selbenix.maggio.reader.loading;

import androidx.annotation.NonNull;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import fi.selbenix.ads.AdManager;
import fi.selbenix.common.Helpers;
import fi.selbenix.common.urldownload.URLDownloadQueue;
import fi.selbenix.maggio.reader.model.Issue;
import fi.selbenix.maggio.reader.rendering.RuleEngine;

/**
 * Builds the reader's issue models from the files of a downloaded issue, sharing the reader's rule
 * engine, ad manager, download queue and file-system executor.
 */
public class Factory {
    private final RuleEngine mRuleEngine;
    private final AdManager mAdManager;
    private final URLDownloadQueue mDownloadQueue;
    private final Executor mFileSystemExecutor;

    public Factory(RuleEngine ruleEngine, AdManager adManager, URLDownloadQueue downloadQueue, Executor fileSystemExecutor) {
        mRuleEngine = ruleEngine;
        mAdManager = adManager;
        mDownloadQueue = downloadQueue;
        mFileSystemExecutor = fileSystemExecutor;
    }

    /**
     * Reads the issue's metadata file. Blocking, so it runs off the main thread.
     */
    @NonNull
    public Issue loadIssue(@NonNull String issueID, @NonNull File issueRoot) throws Exception {
        // The file name comes from Issue, so this reader and the parser agree on it.
        String json = Helpers.loadStringFromDisk(new File(issueRoot, Issue.METADATA_FILE_NAME));
        // A null result is reported as an IOException that names the directory.
        if (json == null) {
            throw new IOException("no issue metadata in " + issueRoot);
        }
        // Malformed JSON or a missing required field throws JSONException here, and
        // IssueMeta.loadMetadata returns that exception as its failure.
        return new Issue(issueID, new JSONObject(json));
    }

    public RuleEngine getRuleEngine() {
        return mRuleEngine;
    }

    public AdManager getAdManager() {
        return mAdManager;
    }

    public URLDownloadQueue getDownloadQueue() {
        return mDownloadQueue;
    }

    public Executor getFileSystemExecutor() {
        return mFileSystemExecutor;
    }
}
