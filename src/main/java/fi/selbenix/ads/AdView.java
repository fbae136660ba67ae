/*
 * Wraps an MRAID web view that loads the flight's local index.html as a file URL, and turns
 * visibility changes into callbacks. mVisible makes didAppear and didDisappear act only on a real
 * change. mHasAppeared records whether the ad was ever shown, so dispose can fire the
 * did-not-appear callbacks. Callbacks run in the order they were registered.
 */
package fi.selbenix.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one slot ad flight: the ad's index.html in an MRAID web view. The owner reports visibility
 * with didAppear and didDisappear; callbacks registered by AdManager turn these into display and
 * inventory events.
 */
@SuppressLint("ViewConstructor")
public class AdView extends FrameLayout {
    private final MraidWebViewWrapper mWrapper;
    private final List<Runnable> mDidAppearCallbacks = new ArrayList<>();
    private final List<Runnable> mDidNotAppearCallbacks = new ArrayList<>();
    private final List<Runnable> mDidDisappearCallbacks = new ArrayList<>();
    /**
     * Set on the first didAppear and never cleared, unlike mVisible.
     */
    private boolean mHasAppeared;
    private boolean mVisible;

    public AdView(Context context, AdManagerInternal adManager, SlotAdFlight slotAdFlight) {
        super(context);
        mWrapper = new MraidWebViewWrapper(context, adManager.getEventProcessor());
        addView(mWrapper.getWebView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mWrapper.getWebView().loadUrl(Uri.fromFile(slotAdFlight.getAd().getLocalIndex()).toString());
    }

    public MraidWebViewWrapper getWrapper() {
        return mWrapper;
    }

    public void addViewDidAppearCallback(Runnable callback) {
        mDidAppearCallbacks.add(callback);
    }

    public void addViewDidNotAppearCallback(Runnable callback) {
        mDidNotAppearCallbacks.add(callback);
    }

    public void addViewDidDisappearCallback(Runnable callback) {
        mDidDisappearCallbacks.add(callback);
    }

    public void didAppear() {
        if (mVisible) {
            return;
        }
        mVisible = true;
        mHasAppeared = true;
        mWrapper.didAppear();
        run(mDidAppearCallbacks);
    }

    public void didDisappear() {
        if (!mVisible) {
            return;
        }
        mVisible = false;
        mWrapper.didDisappear();
        run(mDidDisappearCallbacks);
    }

    /**
     * An ad disposed without ever appearing reports that it was not displayed.
     */
    public void dispose() {
        // Reports a disappearance first if the view is still visible. The callbacks are cleared
        // afterwards, so nothing fires after disposal.
        didDisappear();
        if (!mHasAppeared) {
            run(mDidNotAppearCallbacks);
        }
        mDidAppearCallbacks.clear();
        mDidNotAppearCallbacks.clear();
        mDidDisappearCallbacks.clear();
        removeAllViews();
        mWrapper.dispose();
    }

    private static void run(List<Runnable> callbacks) {
        // Iterates over a copy, so a callback that registers another callback does not disturb the
        // loop.
        for (Runnable callback : new ArrayList<>(callbacks)) {
            callback.run();
        }
    }
}
