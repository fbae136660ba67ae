/*
 * Binds a table-of-contents entry layout: a LinearLayout root with a page number label and a title
 * label. inflate builds the tree from R.layout.m_toc_entry and passes it to bind. bind looks up
 * both labels by id and returns the binding, or throws NullPointerException naming the first id
 * not found.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

public final class MTocEntryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mTocEntryPageNumberLabel;

  @NonNull
  public final TextView mTocEntryTitleLabel;

  private MTocEntryBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mTocEntryPageNumberLabel, @NonNull TextView mTocEntryTitleLabel) {
    this.rootView = rootView;
    this.mTocEntryPageNumberLabel = mTocEntryPageNumberLabel;
    this.mTocEntryTitleLabel = mTocEntryTitleLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MTocEntryBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent layout params applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MTocEntryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps attaching separate from layout param
    // resolution.
    View root = inflater.inflate(R.layout.m_toc_entry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MTocEntryBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; its id is reported after the block.
    int id;
    missingId: {
      // The page number label is checked before the title, so when both are absent the error names
      // m_toc_entry_page_number_label.
      id = R.id.m_toc_entry_page_number_label;
      TextView mTocEntryPageNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (mTocEntryPageNumberLabel == null) {
        break missingId;
      }

      id = R.id.m_toc_entry_title_label;
      TextView mTocEntryTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (mTocEntryTitleLabel == null) {
        break missingId;
      }

      // The constructor's argument order matches the lookups: page number label, then title label.
      return new MTocEntryBinding((LinearLayout) rootView, mTocEntryPageNumberLabel,
          mTocEntryTitleLabel);
    }
    // The id holds whichever lookup last ran, so this names the label that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
