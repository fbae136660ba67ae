/*
 * Adapts a Delegate into a ManifestProvider by passing start and cancel through unchanged. Any
 * object with those two methods can then supply a manifest without implementing the interface
 * itself.
 */
package fi.selbenix.richiefetch.download;

/**
 * A ManifestProvider whose work is done by the given delegate.
 */
public class ManifestDelegateProvider implements ManifestProvider {
    private final Delegate mDelegate;

    public ManifestDelegateProvider(Delegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void start(Completion completion) {
        mDelegate.start(completion);
    }

    @Override
    public void cancel() {
        mDelegate.cancel();
    }

    public interface Delegate {
        void start(ManifestProvider.Completion completion);

        void cancel();
    }
}
