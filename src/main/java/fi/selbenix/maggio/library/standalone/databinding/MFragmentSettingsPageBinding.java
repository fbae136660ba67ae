/*
 * Gives the settings page layout typed handles for its 33 named children under a NestedScrollView
 * root: card containers, titles and descriptions, action buttons, three MultiToggle selectors and
 * one LinearLayout card container. inflate builds the layout and hands it to bind, and bind can
 * also be called on a root inflated elsewhere. bind looks up every child in one fixed sequence,
 * stops at the first one that is absent and throws naming it, so any binding it returns has all 33
 * fields non-null. The fields are final and set only by the private constructor, which only bind
 * calls.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.core.widget.NestedScrollView;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.MultiToggle;

/**
 * Instances come only from bind, directly or through inflate, because the constructor is private;
 * no partially filled binding can be built.
 */
public final class MFragmentSettingsPageBinding {
    /**
     * Each public field holds the child whose ID is the field name in snake case, e.g.
     * accountCardView is R.id.account_card_view; the declared class must match the layout, because
     * bind casts each found view to it.
     */
    public final FrameLayout accountCardView;
    public final TextView accountTitle;
    public final TextView alphaBuildUtilsTitle;
    /**
     * Like the titles, this is only a reference; the binding sets no text on any view.
     */
    public final TextView appVersionTextView;
    /**
     * Buttons are exposed as plain Button fields, and the binding attaches no listeners to them.
     */
    public final Button changePrivacyPolicyConsentButton;
    public final TextView dataStorageDescription;
    public final FrameLayout dataStorageSelection;
    public final TextView dataStorageTitle;
    /**
     * MultiToggle is the app's own widget class; if data_storage_toggle is some other view type,
     * bind's cast throws ClassCastException instead of returning null.
     */
    public final MultiToggle dataStorageToggle;
    public final FrameLayout offlineDownloadMode;
    public final TextView offlineDownloadModeDescription;
    public final TextView offlineDownloadModeTitle;
    public final MultiToggle offlineDownloadModeToggle;
    public final TextView privacyPolicyConsentTitle;
    public final FrameLayout purchasesCardView;
    public final TextView purchasesTitle;
    public final Button pushNotificationSettingsButton;
    public final FrameLayout pushNotificationSettingsButtonCard;
    public final TextView pushNotificationSettingsTitle;
    public final Button restoreButton;
    /**
     * Private and reached through getRoot or getRoot_2; unlike the other views it is never
     * searched for by ID, it is the view passed to bind, cast to NestedScrollView.
     */
    private final NestedScrollView rootView;
    public final Button sendDebugInfoButton;
    public final FrameLayout settingsAlphaBuildUtilsContainer;
    /**
     * The one child typed as LinearLayout, so ViewGroup methods such as addView are available on
     * it without a cast.
     */
    public final LinearLayout settingsCardContainer;
    public final FrameLayout settingsPrivacyPolicyConsentContainer;
    public final Button signInButton;
    public final FrameLayout signInCardView;
    public final TextView signInTitle;
    public final Button signOutButton;
    public final Button switchAccountButton;
    public final TextView zoomLevelDescription;
    /**
     * The zoom level views follow the same four-view pattern as the data storage and offline
     * download mode groups: one FrameLayout, two TextViews and one MultiToggle.
     */
    public final FrameLayout zoomLevelSelection;
    public final TextView zoomLevelTitle;
    public final MultiToggle zoomLevelToggle;

    /**
     * Arguments are positional and many share a type (13 TextViews, 9 FrameLayouts, 7 Buttons), so
     * adding or removing a view means keeping this parameter list, the assignments below and the
     * call in bind in the same order; swapping two TextView arguments would still compile but put
     * the wrong views in the fields.
     */
    private MFragmentSettingsPageBinding(NestedScrollView nestedScrollView, FrameLayout frameLayout, TextView textView, TextView textView2, TextView textView3, Button button, TextView textView4, FrameLayout frameLayout2, TextView textView5, MultiToggle multiToggle, FrameLayout frameLayout3, TextView textView6, TextView textView7, MultiToggle multiToggle2, TextView textView8, FrameLayout frameLayout4, TextView textView9, Button button2, FrameLayout frameLayout5, TextView textView10, Button button3, Button button4, FrameLayout frameLayout6, LinearLayout linearLayout, FrameLayout frameLayout7, Button button5, FrameLayout frameLayout8, TextView textView11, Button button6, Button button7, TextView textView12, FrameLayout frameLayout9, TextView textView13, MultiToggle multiToggle3) {
        this.rootView = nestedScrollView;
        this.accountCardView = frameLayout;
        this.accountTitle = textView;
        this.alphaBuildUtilsTitle = textView2;
        this.appVersionTextView = textView3;
        this.changePrivacyPolicyConsentButton = button;
        this.dataStorageDescription = textView4;
        this.dataStorageSelection = frameLayout2;
        this.dataStorageTitle = textView5;
        this.dataStorageToggle = multiToggle;
        this.offlineDownloadMode = frameLayout3;
        this.offlineDownloadModeDescription = textView6;
        this.offlineDownloadModeTitle = textView7;
        this.offlineDownloadModeToggle = multiToggle2;
        this.privacyPolicyConsentTitle = textView8;
        this.purchasesCardView = frameLayout4;
        this.purchasesTitle = textView9;
        this.pushNotificationSettingsButton = button2;
        this.pushNotificationSettingsButtonCard = frameLayout5;
        this.pushNotificationSettingsTitle = textView10;
        this.restoreButton = button3;
        this.sendDebugInfoButton = button4;
        this.settingsAlphaBuildUtilsContainer = frameLayout6;
        this.settingsCardContainer = linearLayout;
        this.settingsPrivacyPolicyConsentContainer = frameLayout7;
        this.signInButton = button5;
        this.signInCardView = frameLayout8;
        this.signInTitle = textView11;
        this.signOutButton = button6;
        this.switchAccountButton = button7;
        this.zoomLevelDescription = textView12;
        this.zoomLevelSelection = frameLayout9;
        this.zoomLevelTitle = textView13;
        this.zoomLevelToggle = multiToggle3;
    }

    /**
     * Runs the 33 lookups as nested null checks; the first null skips every deeper block and falls
     * through to the throw at the bottom, so once one child is missing no later child is searched.
     */
    public static MFragmentSettingsPageBinding bind(View view) {
        // missingId is reassigned before each lookup to the ID about to be searched, which lets
        // one throw statement report any of the 33 failures. Trace: if account_card_view and
        // account_title are found but alpha_build_utils_title is not, missingId holds
        // R.id.alpha_build_utils_title when control reaches the throw, and the message names that
        // resource.
        int missingId = R.id.account_card_view;
        FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(view, R.id.account_card_view);
        if (frameLayout != null) {
            missingId = R.id.account_title;
            TextView textView = (TextView) ViewBindings.findChildViewById(view, R.id.account_title);
            if (textView != null) {
                missingId = R.id.alpha_build_utils_title;
                TextView textView2 = (TextView) ViewBindings.findChildViewById(view, R.id.alpha_build_utils_title);
                if (textView2 != null) {
                    missingId = R.id.app_version_text_view;
                    TextView textView3 = (TextView) ViewBindings.findChildViewById(view, R.id.app_version_text_view);
                    if (textView3 != null) {
                        missingId = R.id.change_privacy_policy_consent_button;
                        // The cast expects the view under change_privacy_policy_consent_button to
                        // be a Button or a subclass; a view of another class fails at this cast,
                        // not at the null check.
                        Button button = (Button) ViewBindings.findChildViewById(view, R.id.change_privacy_policy_consent_button);
                        if (button != null) {
                            missingId = R.id.data_storage_description;
                            TextView textView4 = (TextView) ViewBindings.findChildViewById(view, R.id.data_storage_description);
                            if (textView4 != null) {
                                missingId = R.id.data_storage_selection;
                                // Lookup order only decides which ID the exception reports when
                                // several are missing: the first absent one in this sequence wins,
                                // e.g. data_storage_selection is reported before
                                // data_storage_title.
                                FrameLayout frameLayout2 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.data_storage_selection);
                                if (frameLayout2 != null) {
                                    missingId = R.id.data_storage_title;
                                    TextView textView5 = (TextView) ViewBindings.findChildViewById(view, R.id.data_storage_title);
                                    if (textView5 != null) {
                                        missingId = R.id.data_storage_toggle;
                                        // First of three MultiToggle lookups; the others are
                                        // offline_download_mode_toggle and zoom_level_toggle, the
                                        // last lookup in the chain.
                                        MultiToggle multiToggle = (MultiToggle) ViewBindings.findChildViewById(view, R.id.data_storage_toggle);
                                        if (multiToggle != null) {
                                            missingId = R.id.offline_download_mode;
                                            FrameLayout frameLayout3 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.offline_download_mode);
                                            if (frameLayout3 != null) {
                                                missingId = R.id.offline_download_mode_description;
                                                TextView textView6 = (TextView) ViewBindings.findChildViewById(view, R.id.offline_download_mode_description);
                                                if (textView6 != null) {
                                                    missingId = R.id.offline_download_mode_title;
                                                    TextView textView7 = (TextView) ViewBindings.findChildViewById(view, R.id.offline_download_mode_title);
                                                    if (textView7 != null) {
                                                        missingId = R.id.offline_download_mode_toggle;
                                                        MultiToggle multiToggle2 = (MultiToggle) ViewBindings.findChildViewById(view, R.id.offline_download_mode_toggle);
                                                        if (multiToggle2 != null) {
                                                            missingId = R.id.privacy_policy_consent_title;
                                                            TextView textView8 = (TextView) ViewBindings.findChildViewById(view, R.id.privacy_policy_consent_title);
                                                            if (textView8 != null) {
                                                                missingId = R.id.purchases_card_view;
                                                                FrameLayout frameLayout4 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.purchases_card_view);
                                                                if (frameLayout4 != null) {
                                                                    missingId = R.id.purchases_title;
                                                                    TextView textView9 = (TextView) ViewBindings.findChildViewById(view, R.id.purchases_title);
                                                                    if (textView9 != null) {
                                                                        missingId = R.id.push_notification_settings_button;
                                                                        Button button2 = (Button) ViewBindings.findChildViewById(view, R.id.push_notification_settings_button);
                                                                        if (button2 != null) {
                                                                            missingId = R.id.push_notification_settings_button_card;
                                                                            // push_notification_settings_button_card is a
                                                                            // FrameLayout separate from
                                                                            // push_notification_settings_button; both IDs must
                                                                            // exist, so a layout that keeps the button but drops
                                                                            // the card still makes bind throw.
                                                                            FrameLayout frameLayout5 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.push_notification_settings_button_card);
                                                                            if (frameLayout5 != null) {
                                                                                missingId = R.id.push_notification_settings_title;
                                                                                TextView textView10 = (TextView) ViewBindings.findChildViewById(view, R.id.push_notification_settings_title);
                                                                                if (textView10 != null) {
                                                                                    missingId = R.id.restore_button;
                                                                                    Button button3 = (Button) ViewBindings.findChildViewById(view, R.id.restore_button);
                                                                                    if (button3 != null) {
                                                                                        missingId = R.id.send_debug_info_button;
                                                                                        Button button4 = (Button) ViewBindings.findChildViewById(view, R.id.send_debug_info_button);
                                                                                        if (button4 != null) {
                                                                                            // Container IDs such as
                                                                                            // settings_alpha_build_utils_container are required
                                                                                            // like every other child; a layout that leaves one
                                                                                            // out makes bind throw, and the field is never left
                                                                                            // null.
                                                                                            missingId = R.id.settings_alpha_build_utils_container;
                                                                                            FrameLayout frameLayout6 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.settings_alpha_build_utils_container);
                                                                                            if (frameLayout6 != null) {
                                                                                                missingId = R.id.settings_card_container;
                                                                                                // The lookup passes through findChildViewById's View
                                                                                                // result, so the LinearLayout cast is where a
                                                                                                // mismatched container class would fail.
                                                                                                LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, R.id.settings_card_container);
                                                                                                if (linearLayout != null) {
                                                                                                    missingId = R.id.settings_privacy_policy_consent_container;
                                                                                                    FrameLayout frameLayout7 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.settings_privacy_policy_consent_container);
                                                                                                    if (frameLayout7 != null) {
                                                                                                        missingId = R.id.sign_in_button;
                                                                                                        Button button5 = (Button) ViewBindings.findChildViewById(view, R.id.sign_in_button);
                                                                                                        if (button5 != null) {
                                                                                                            missingId = R.id.sign_in_card_view;
                                                                                                            FrameLayout frameLayout8 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.sign_in_card_view);
                                                                                                            if (frameLayout8 != null) {
                                                                                                                missingId = R.id.sign_in_title;
                                                                                                                TextView textView11 = (TextView) ViewBindings.findChildViewById(view, R.id.sign_in_title);
                                                                                                                if (textView11 != null) {
                                                                                                                    missingId = R.id.sign_out_button;
                                                                                                                    // The sign-in, sign-out and switch-account buttons
                                                                                                                    // are all required together; bind cannot represent a
                                                                                                                    // layout that has only some of them.
                                                                                                                    Button button6 = (Button) ViewBindings.findChildViewById(view, R.id.sign_out_button);
                                                                                                                    if (button6 != null) {
                                                                                                                        missingId = R.id.switch_account_button;
                                                                                                                        Button button7 = (Button) ViewBindings.findChildViewById(view, R.id.switch_account_button);
                                                                                                                        if (button7 != null) {
                                                                                                                            missingId = R.id.zoom_level_description;
                                                                                                                            TextView textView12 = (TextView) ViewBindings.findChildViewById(view, R.id.zoom_level_description);
                                                                                                                            if (textView12 != null) {
                                                                                                                                missingId = R.id.zoom_level_selection;
                                                                                                                                FrameLayout frameLayout9 = (FrameLayout) ViewBindings.findChildViewById(view, R.id.zoom_level_selection);
                                                                                                                                if (frameLayout9 != null) {
                                                                                                                                    missingId = R.id.zoom_level_title;
                                                                                                                                    TextView textView13 = (TextView) ViewBindings.findChildViewById(view, R.id.zoom_level_title);
                                                                                                                                    if (textView13 != null) {
                                                                                                                                        missingId = R.id.zoom_level_toggle;
                                                                                                                                        // Thirty-third and last lookup; control reaches the
                                                                                                                                        // constructor only when it is non-null, so every
                                                                                                                                        // field of the result is set.
                                                                                                                                        MultiToggle multiToggle3 = (MultiToggle) ViewBindings.findChildViewById(view, R.id.zoom_level_toggle);
                                                                                                                                        if (multiToggle3 != null) {
                                                                                                                                            // The root is cast to NestedScrollView only after
                                                                                                                                            // all children are found, so a root of another type
                                                                                                                                            // passes every lookup and then fails here with
                                                                                                                                            // ClassCastException.
                                                                                                                                            return new MFragmentSettingsPageBinding((NestedScrollView) view, frameLayout, textView, textView2, textView3, button, textView4, frameLayout2, textView5, multiToggle, frameLayout3, textView6, textView7, multiToggle2, textView8, frameLayout4, textView9, button2, frameLayout5, textView10, button3, button4, frameLayout6, linearLayout, frameLayout7, button5, frameLayout8, textView11, button6, button7, textView12, frameLayout9, textView13, multiToggle3);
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
        }
        // Reached only when some lookup returned null. The NullPointerException message uses
        // getResourceName, so it shows the ID's package:type/name form rather than its integer;
        // for example, when zoom_level_toggle is the one missing, it ends in that resource's full
        // name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    /**
     * Passes a null parent and false, so the returned root has no parent and gets no layout params
     * from one.
     */
    public static MFragmentSettingsPageBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static MFragmentSettingsPageBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // false is always passed, even when attachToParent is true, so LayoutInflater returns the
        // inflated root rather than the parent; a non-null parent still supplies layout params.
        // Attaching is then done explicitly below.
        View inflate = layoutInflater.inflate(R.layout.m_fragment_settings_page, viewGroup, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true and viewGroup is null; the
            // view is added before bind runs, so if bind then throws, the view is already in the
            // parent.
            viewGroup.addView(inflate);
        }
        // The freshly inflated root goes through the same 33 lookups and the NestedScrollView cast
        // as any root passed to bind directly.
        return bind(inflate);
    }

    /**
     * Returns the same object as getRoot_2, widened to View; callers that need NestedScrollView
     * methods use getRoot_2.
     */
    public View getRoot() {
        return getRoot_2();
    }

    /**
     * No lookup happens here; the reference was fixed when bind built the binding.
     */
    public NestedScrollView getRoot_2() {
        return this.rootView;
    }
}
