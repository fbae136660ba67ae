/*
 * Binds the launch screen layout R.layout.m_custom_activity_launch, whose FrameLayout root also
 * serves as the splash background. It holds a connection error text, a progress bar and a logo
 * image. bind resolves the error text and progress bar, takes the background from the root itself,
 * then resolves the logo. It either returns the complete binding or throws NullPointerException
 * naming the first id not found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MCustomActivityLaunchBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final TextView launchActivityConnectionError;
    @NonNull
    public final ProgressBar launchActivityProgressBar;
    /**
     * Same object as rootView; bind assigns it by casting the root rather than by an id lookup.
     */
    @NonNull
    public final FrameLayout mSplashBackgroundView;
    @NonNull
    public final AppCompatImageView mSplashLogoImageView;

    private MCustomActivityLaunchBinding(@NonNull FrameLayout rootView, @NonNull TextView launchActivityConnectionError,
            @NonNull ProgressBar launchActivityProgressBar, @NonNull FrameLayout mSplashBackgroundView,
            @NonNull AppCompatImageView mSplashLogoImageView) {
        this.rootView = rootView;
        this.launchActivityConnectionError = launchActivityConnectionError;
        this.launchActivityProgressBar = launchActivityProgressBar;
        this.mSplashBackgroundView = mSplashBackgroundView;
        this.mSplashLogoImageView = mSplashLogoImageView;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MCustomActivityLaunchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MCustomActivityLaunchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.m_custom_activity_launch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MCustomActivityLaunchBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.launch_activity_connection_error;
            TextView launchActivityConnectionError = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (launchActivityConnectionError != null) {
                id = R.id.launch_activity_progress_bar;
                ProgressBar launchActivityProgressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                if (launchActivityProgressBar != null) {
                    // The background is the root itself, so this cast sits between lookups and has
                    // no null check. A root that is not a FrameLayout throws ClassCastException
                    // here, but only after the first two children were found.
                    FrameLayout mSplashBackgroundView = (FrameLayout) rootView;
                    id = R.id.m_splash_logo_image_view;
                    // The logo view must be an AppCompatImageView or a subclass, or this cast
                    // throws ClassCastException.
                    AppCompatImageView mSplashLogoImageView = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
                    if (mSplashLogoImageView != null) {
                        // rootView is cast again and passed alongside mSplashBackgroundView, so
                        // both fields hold the same reference.
                        return new MCustomActivityLaunchBinding((FrameLayout) rootView, launchActivityConnectionError, launchActivityProgressBar, mSplashBackgroundView, mSplashLogoImageView);
                    }
                }
            }
            break missingId;
        }
        // id never refers to the background, since that view is not looked up. It is the error
        // text, progress bar or logo id, whichever lookup failed first.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
