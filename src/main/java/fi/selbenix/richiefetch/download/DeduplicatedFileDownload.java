/*
 * Wraps a download whose real start and cancel work is supplied from outside as callbacks, each
 * run at most once. start does nothing once cancelled; otherwise it records the listener, runs the
 * start function and then drops it. cancel marks the object cancelled and hands it to the cancel
 * function, which is then dropped.
 */
package fi.selbenix.richiefetch.download;

public class DeduplicatedFileDownload implements IFileDownload {
    private final String mDestinationPath;
    private boolean mIsCancelled;

    private StartFunction mStartFunction;
    /**
     * Stays null until start runs with the object not yet cancelled.
     */
    public FileDownloadListener mListener;
    private CancelFunction mCancelFunction;

    public DeduplicatedFileDownload(String destinationPath) {
        mDestinationPath = destinationPath;
    }

    @Override
    public void cancel() {
        mIsCancelled = true;
        if (mCancelFunction != null) {
            mCancelFunction.invoke(this);
            mCancelFunction = null;
        }
    }

    public String destinationPath() {
        return mDestinationPath;
    }

    public boolean isCancelled() {
        return mIsCancelled;
    }

    public void setCancelFunction(CancelFunction function) {
        mCancelFunction = function;
    }

    public void setStartFunction(StartFunction function) {
        mStartFunction = function;
    }

    @Override
    public void start(FileDownloadListener listener) {
        if (mIsCancelled) {
            return;
        }

        mListener = listener;
        if (mStartFunction != null) {
            mStartFunction.invoke(listener);
            // Clearing the callback means a repeated start records the listener again but runs no
            // work.
            mStartFunction = null;
        }
    }

    @FunctionalInterface
    public interface CancelFunction {
        void invoke(DeduplicatedFileDownload file);
    }

    @FunctionalInterface
    public interface StartFunction {
        void invoke(FileDownloadListener listener);
    }
}
