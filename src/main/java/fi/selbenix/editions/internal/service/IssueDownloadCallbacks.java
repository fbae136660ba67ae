/*
 * Callbacks that the starter of an issue download receives. They report the end with a success
 * flag and any error, and they supply the intent that opens the issue.
 */
package fi.selbenix.editions.internal.service;

import android.content.Intent;

import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * What the starter of an issue download hears. In Java so that its implementations may take the
 * success flag boxed or not; callers use it as IssueDownloader.DownloadCallbacks.
 */
public interface IssueDownloadCallbacks {
    void onDownloadProcessFinished(UUID uuid, Boolean success, @Nullable Throwable error);

    void onIssueDownloadFailedWithNoEntitlements(UUID uuid);

    void onIssueReady(UUID uuid, @Nullable Intent intent);
}
