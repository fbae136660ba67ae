/*
 * Runs posted work off the caller's thread: every queue from newQueue posts to one Handler on a
 * looper thread started in the constructor, so work from all queues is serialised there.
 */
package fi.selbenix.common.async;

import android.os.Handler;
import android.os.HandlerThread;

import fi.selbenix.common.interfaces.RunnableQueue;

/**
 * Owns one handler thread; every queue made by newQueue runs on it, in posting order.
 */
public class RunnableHandlerQueue {
    private final Handler mHandler;

    public RunnableHandlerQueue() {
        HandlerThread thread = new HandlerThread("RunnableHandlerQueue");
        // The thread must be started before getLooper can return its looper.
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public RunnableQueue newQueue() {
        return new RunnableQueue() {
            @Override
            public void post(Runnable runnable) {
                mHandler.post(runnable);
            }

            @Override
            public void postDelayed(long delayMillis, Runnable runnable) {
                // The parameters are swapped relative to Handler.postDelayed; the runnable may run
                // later if the thread is busy.
                mHandler.postDelayed(runnable, delayMillis);
            }
        };
    }
}
