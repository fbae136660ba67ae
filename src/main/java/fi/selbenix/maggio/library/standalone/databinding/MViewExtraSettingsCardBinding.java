/*
 * Binds a settings card layout: a FrameLayout root holding a title TextView and a LinearLayout
 * container. inflate builds the tree from R.layout.m_view_extra_settings_card and passes it to
 * bind. bind finds the title and then the container by id, and throws NullPointerException naming
 * the first id that yields no view.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MViewExtraSettingsCardBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView extraSettingsTitle;

  /**
   * Found by R.id.m_extra_settings_card_view_container after the title, so it is reported only
   * when the title was present.
   */
  @NonNull
  public final LinearLayout mExtraSettingsCardViewContainer;

  private MViewExtraSettingsCardBinding(@NonNull FrameLayout rootView,
      @NonNull TextView extraSettingsTitle,
      @NonNull LinearLayout mExtraSettingsCardViewContainer) {
    this.rootView = rootView;
    this.extraSettingsTitle = extraSettingsTitle;
    this.mExtraSettingsCardViewContainer = mExtraSettingsCardViewContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MViewExtraSettingsCardBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the root detached, with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MViewExtraSettingsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call and done below only on request, which then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.m_view_extra_settings_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MViewExtraSettingsCardBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; its id is reported after the block.
    int id;
    missingId: {
      // Looked up first, so when both children are absent the error names extra_settings_title.
      id = R.id.extra_settings_title;
      TextView extraSettingsTitle = ViewBindings.findChildViewById(rootView, id);
      if (extraSettingsTitle == null) {
        break missingId;
      }

      id = R.id.m_extra_settings_card_view_container;
      LinearLayout mExtraSettingsCardViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (mExtraSettingsCardViewContainer == null) {
        break missingId;
      }

      // The cast to FrameLayout comes after both lookups, so a wrong root type is reported as
      // ClassCastException, not as a missing id.
      return new MViewExtraSettingsCardBinding((FrameLayout) rootView, extraSettingsTitle,
          mExtraSettingsCardViewContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
