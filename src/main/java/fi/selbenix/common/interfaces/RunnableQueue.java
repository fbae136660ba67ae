/*
 * A contract for a serial executor; postDelayed takes its delay in milliseconds, ahead of the
 * runnable.
 */
package fi.selbenix.common.interfaces;

/**
 * Runs posted runnables one at a time, in order, on the queue's own thread.
 */
public interface RunnableQueue {
    void post(Runnable runnable);

    void postDelayed(long delayMillis, Runnable runnable);
}
