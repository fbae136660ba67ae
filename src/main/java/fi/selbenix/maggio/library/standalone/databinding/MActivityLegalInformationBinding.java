/*
 * View binding for the legal-information layout, whose root is a LinearLayout holding a single
 * text view. The inflate methods inflate the layout detached and add it to the parent only when
 * attachToParent is true, then call bind. bind returns the binding if the text view is found and
 * otherwise throws a NullPointerException with its resource name.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

public final class MActivityLegalInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView legalInformationTextView;

  private MActivityLegalInformationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView legalInformationTextView) {
    this.rootView = rootView;
    this.legalInformationTextView = legalInformationTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MActivityLegalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MActivityLegalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the flag below so that a null parent works whenever attachToParent is
    // false.
    View root = inflater.inflate(R.layout.m_activity_legal_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MActivityLegalInformationBinding bind(@NonNull View rootView) {
    int id;
    // If the lookup fails, control leaves this block with id naming legalInformationTextView.
    missingId: {
      id = R.id.legalInformationTextView;
      TextView legalInformationTextView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (legalInformationTextView == null) {
        break missingId;
      }

      // The cast requires the bound root to be a LinearLayout.
      return new MActivityLegalInformationBinding((LinearLayout) rootView,
          legalInformationTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
