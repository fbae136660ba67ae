/*
 * Value object for one downloaded ad package, named by identifier within a container directory.
 * The directory and index paths are built fresh on each call from those two fields, and only the
 * state changes after construction.
 */
package fi.selbenix.ads;

import java.io.File;

/**
 * One ad package: its files live in containerDir/identifier, with index.html as the entry page.
 */
public class Ad {
    public enum State {
        LOADING,
        EXISTS,
        FAILED
    }

    private final String mIdentifier;
    private final File mContainerDir;
    /**
     * Volatile so a state written on one thread, such as by a download callback in AdOperations,
     * is seen by readers on other threads.
     */
    private volatile State mState;

    public Ad(String identifier, File containerDir, State state) {
        mIdentifier = identifier;
        mContainerDir = containerDir;
        mState = state;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public File getContainerDir() {
        return mContainerDir;
    }

    public File getDirectory() {
        return new File(mContainerDir, mIdentifier);
    }

    public File getLocalIndex() {
        return new File(getDirectory(), "index.html");
    }

    public State getState() {
        return mState;
    }

    /**
     * Package-private, so only code in this package moves an ad between LOADING, EXISTS and
     * FAILED.
     */
    void setState(State state) {
        mState = state;
    }
}
