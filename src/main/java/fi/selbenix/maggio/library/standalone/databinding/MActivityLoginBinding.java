/*
 * Wraps the login screen's view tree, inflated from R.layout.m_activity_login, in an object whose
 * final fields hold sixteen named child views plus the root LinearLayout. Callers get an instance
 * from either inflate overload, which both end in bind, or by calling bind on a tree they already
 * inflated. bind looks up the children one at a time. It either returns a fully populated binding
 * or throws NullPointerException naming the first id it could not find, so no field is ever left
 * null.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

/**
 * Instances cannot change: every field is final and set once in the private constructor. The
 * static inflate and bind factories are the only way to get one.
 */
public final class MActivityLoginBinding implements ViewBinding {
    /**
     * Exposed only through getRoot. bind fills it by casting the view it was given, so that view
     * must be a LinearLayout or bind throws ClassCastException.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final LinearLayout mBottomButtons;
    @NonNull
    public final AppCompatEditText mEmail;
    @NonNull
    public final AppCompatEditText mField3;
    @NonNull
    public final AppCompatEditText mField4;
    @NonNull
    public final AppCompatEditText mField5;
    @NonNull
    public final AppCompatEditText mField6;
    @NonNull
    public final TextView mGenericInformation;
    @NonNull
    public final LinearLayout mGenericInformationContainer;
    @NonNull
    public final TextView mGenericInformationTitle;
    @NonNull
    public final Space mLoginButtonsPaddingView;
    @NonNull
    public final ScrollView mLoginForm;
    @NonNull
    public final LinearLayout mLoginProgress;
    @NonNull
    public final TextView mLoginProgressText;
    @NonNull
    public final AppCompatEditText mPassword;
    @NonNull
    public final TextView mTitle;
    @NonNull
    public final LinearLayout mTopButtons;

    /**
     * Stores views that bind has already checked, without checking them again. Several parameters
     * share a type: six AppCompatEditText, four TextView, and four LinearLayout besides the root.
     * A swapped argument in bind would therefore still compile and silently bind the wrong view to
     * a field.
     */
    private MActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout mBottomButtons, @NonNull AppCompatEditText mEmail,
            @NonNull AppCompatEditText mField3, @NonNull AppCompatEditText mField4, @NonNull AppCompatEditText mField5,
            @NonNull AppCompatEditText mField6, @NonNull TextView mGenericInformation, @NonNull LinearLayout mGenericInformationContainer,
            @NonNull TextView mGenericInformationTitle, @NonNull Space mLoginButtonsPaddingView, @NonNull ScrollView mLoginForm,
            @NonNull LinearLayout mLoginProgress, @NonNull TextView mLoginProgressText, @NonNull AppCompatEditText mPassword,
            @NonNull TextView mTitle, @NonNull LinearLayout mTopButtons) {
        this.rootView = rootView;
        this.mBottomButtons = mBottomButtons;
        this.mEmail = mEmail;
        this.mField3 = mField3;
        this.mField4 = mField4;
        this.mField5 = mField5;
        this.mField6 = mField6;
        this.mGenericInformation = mGenericInformation;
        this.mGenericInformationContainer = mGenericInformationContainer;
        this.mGenericInformationTitle = mGenericInformationTitle;
        this.mLoginButtonsPaddingView = mLoginButtonsPaddingView;
        this.mLoginForm = mLoginForm;
        this.mLoginProgress = mLoginProgress;
        this.mLoginProgressText = mLoginProgressText;
        this.mPassword = mPassword;
        this.mTitle = mTitle;
        this.mTopButtons = mTopButtons;
    }

    /**
     * Returns the exact view object bind was given, narrowed to LinearLayout. It is neither a copy
     * nor a new inflation.
     */
    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. The root gets no layout params from a parent, and
     * the caller must add getRoot() to a container itself.
     */
    @NonNull
    public static MActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null because it is used directly in
     * parent.addView. When false, parent may be null and only affects how the root's layout params
     * are built.
     */
    @NonNull
    public static MActivityLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, even when attaching. This makes LayoutInflater
        // return the layout's own root rather than parent. parent is still passed so that the
        // root's layout_ attributes become params of parent's type.
        View root = inflater.inflate(R.layout.m_activity_login, parent, false);
        if (attachToParent) {
            // addView keeps the layout params built during inflation, so the result matches
            // inflating straight into parent.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any already-inflated tree whose root is a LinearLayout and which has all sixteen
     * ids beneath it.
     */
    @NonNull
    public static MActivityLoginBinding bind(@NonNull View rootView) {
        // Holds the id currently being looked up. It is declared outside the labeled block so that
        // the throw after the block can still read it and name the view that failed.
        int id;
        // The labeled block is the single failure exit. A lookup that returns null falls out of
        // its if, reaches break missingId and skips to the throw. Full success returns from inside
        // the innermost if.
        missingId: {
            id = R.id.m_bottom_buttons;
            // Each id is assigned before its lookup, so id always names the latest search. The
            // lookups run alphabetically by field name, which decides which view is reported when
            // several are absent. The cast assumes the view with that id has the declared type; a
            // view of another type throws ClassCastException, not NullPointerException.
            LinearLayout mBottomButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
            if (mBottomButtons != null) {
                id = R.id.m_email;
                AppCompatEditText mEmail = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                if (mEmail != null) {
                    id = R.id.m_field3;
                    AppCompatEditText mField3 = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                    if (mField3 != null) {
                        id = R.id.m_field4;
                        AppCompatEditText mField4 = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                        if (mField4 != null) {
                            id = R.id.m_field5;
                            AppCompatEditText mField5 = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                            if (mField5 != null) {
                                id = R.id.m_field6;
                                AppCompatEditText mField6 = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                                if (mField6 != null) {
                                    id = R.id.m_generic_information;
                                    TextView mGenericInformation = (TextView) ViewBindings.findChildViewById(rootView, id);
                                    if (mGenericInformation != null) {
                                        id = R.id.m_generic_information_container;
                                        LinearLayout mGenericInformationContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (mGenericInformationContainer != null) {
                                            id = R.id.m_generic_information_title;
                                            TextView mGenericInformationTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                            if (mGenericInformationTitle != null) {
                                                id = R.id.m_login_buttons_padding_view;
                                                Space mLoginButtonsPaddingView = (Space) ViewBindings.findChildViewById(rootView, id);
                                                if (mLoginButtonsPaddingView != null) {
                                                    id = R.id.m_login_form;
                                                    ScrollView mLoginForm = (ScrollView) ViewBindings.findChildViewById(rootView, id);
                                                    if (mLoginForm != null) {
                                                        id = R.id.m_login_progress;
                                                        LinearLayout mLoginProgress = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                        if (mLoginProgress != null) {
                                                            id = R.id.m_login_progress_text;
                                                            TextView mLoginProgressText = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                            if (mLoginProgressText != null) {
                                                                id = R.id.m_password;
                                                                AppCompatEditText mPassword = (AppCompatEditText) ViewBindings.findChildViewById(rootView, id);
                                                                if (mPassword != null) {
                                                                    id = R.id.m_title;
                                                                    TextView mTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                                    if (mTitle != null) {
                                                                        id = R.id.m_top_buttons;
                                                                        LinearLayout mTopButtons = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                                                                        if (mTopButtons != null) {
                                                                            // Reached only when all sixteen lookups returned
                                                                            // non-null views. rootView is cast here, so a root
                                                                            // that is not a LinearLayout is reported only after
                                                                            // every child was found.
                                                                            return new MActivityLoginBinding((LinearLayout) rootView, mBottomButtons, mEmail, mField3, mField4, mField5, mField6, mGenericInformation, mGenericInformationContainer, mGenericInformationTitle, mLoginButtonsPaddingView, mLoginForm, mLoginProgress, mLoginProgressText, mPassword, mTitle, mTopButtons);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached only after some lookup returned null, since the success path returns from
            // inside the innermost if.
            break missingId;
        }
        // Worked case: if m_email is absent, id still holds R.id.m_email when control breaks out.
        // getResourceName turns that into the full resource name, so the message ends with that
        // name, whose entry part is m_email, even if later views are missing too.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
