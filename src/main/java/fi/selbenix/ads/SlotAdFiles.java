/*
 * Keeps the slot ad selector, its etag and the state as text files, and handles the threading for
 * callers. load reads selector and state off the UI thread and hands both to a completion on the
 * UI executor. The save methods queue their writes on the same background executor.
 */
package fi.selbenix.ads;

import fi.selbenix.common.Helpers;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * The cached ad selector, its etag and the slot ad state on disk. Reads and writes run on the
 * background executor; load results are delivered on the UI executor.
 */
public class SlotAdFiles {
    public interface AdSelectorLoadCompletion {
        /**
         * Either argument is null when its file does not exist.
         */
        void onComplete(String selector, String state);
    }

    private final Executor mUiExecutor;
    private final Executor mBackgroundExecutor;
    private final File mSelectorFile;
    private final File mEtagFile;
    private final File mStateFile;

    public SlotAdFiles(Executor uiExecutor, Executor backgroundExecutor, File selectorFile, File etagFile, File stateFile) {
        mUiExecutor = uiExecutor;
        mBackgroundExecutor = backgroundExecutor;
        mSelectorFile = selectorFile;
        mEtagFile = etagFile;
        mStateFile = stateFile;
    }

    /**
     * Both files are read in one background task, which posts a single completion, so the
     * completion is called once per load.
     */
    public void load(AdSelectorLoadCompletion completion) {
        mBackgroundExecutor.execute(() -> {
            String selector = read(mSelectorFile);
            String state = read(mStateFile);
            mUiExecutor.execute(() -> completion.onComplete(selector, state));
        });
    }

    /**
     * Background executor only. Without a cached selector the etag is not used, so a lost
     * selector file is always downloaded again.
     */
    public String loadEtag() {
        return mSelectorFile.exists() ? read(mEtagFile) : null;
    }

    public void saveSelector(String selector, String etag) {
        mBackgroundExecutor.execute(() -> {
            Helpers.saveStringToDisk(mSelectorFile, selector);
            // A selector saved without an etag deletes the old etag file, so a stale etag is never
            // paired with the new selector.
            if (etag != null) {
                Helpers.saveStringToDisk(mEtagFile, etag);
            } else {
                mEtagFile.delete();
            }
        });
    }

    public void saveState(String state) {
        mBackgroundExecutor.execute(() -> Helpers.saveStringToDisk(mStateFile, state));
    }

    /**
     * A missing file yields null, which callers treat as nothing cached.
     */
    private static String read(File file) {
        return file.exists() ? Helpers.loadStringFromDisk(file) : null;
    }
}
