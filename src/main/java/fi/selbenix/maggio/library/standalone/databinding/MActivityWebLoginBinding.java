/*
 * Binds R.layout.m_activity_web_login to an object exposing its LinearLayout root and the single
 * WebView with id login_web_view. The inflate overloads create the tree and pass it to bind, which
 * either returns the binding or throws.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MActivityWebLoginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final WebView loginWebView;

    private MActivityWebLoginBinding(@NonNull LinearLayout rootView, @NonNull WebView loginWebView) {
        this.rootView = rootView;
        this.loginWebView = loginWebView;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MActivityWebLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout root rather than parent;
        // parent still shapes the root's layout params.
        View root = inflater.inflate(R.layout.m_activity_web_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MActivityWebLoginBinding bind(@NonNull View rootView) {
        // With one required view there is no labeled block. id is still kept in a local so the
        // exception can name the resource.
        int id = R.id.login_web_view;
        WebView loginWebView = (WebView) ViewBindings.findChildViewById(rootView, id);
        if (loginWebView == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
        }
        // The WebView is checked before this cast, so a root that is not a LinearLayout throws
        // ClassCastException only after the WebView was found.
        return new MActivityWebLoginBinding((LinearLayout) rootView, loginWebView);
    }
}
