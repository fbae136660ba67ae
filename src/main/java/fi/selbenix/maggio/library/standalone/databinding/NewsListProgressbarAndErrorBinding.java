/*
 * Binds a loading-failure text and a progress bar that are inflated directly into a caller's
 * container. inflate adds the contents of R.layout.news_list_progressbar_and_error to the given
 * parent and then binds that parent, so the binding's root is the caller's view rather than a new
 * one. bind finds both children by id under whatever view it is given and throws
 * NullPointerException naming the first one absent. Unlike the other bindings, there is no
 * overload without a parent.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;

import java.util.Objects;

public final class NewsListProgressbarAndErrorBinding implements ViewBinding {
  /**
   * Typed as View because the root is the parent passed to inflate, or any view given to bind.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView mNewsLoadingFailed;

  @NonNull
  public final ProgressBar mNewsProgressbar;

  private NewsListProgressbarAndErrorBinding(@NonNull View rootView,
      @NonNull TextView mNewsLoadingFailed, @NonNull ProgressBar mNewsProgressbar) {
    this.rootView = rootView;
    this.mNewsLoadingFailed = mNewsLoadingFailed;
    this.mNewsProgressbar = mNewsProgressbar;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static NewsListProgressbarAndErrorBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A parent is required because the inflated views go into it and it becomes the root; a null
    // parent throws here with the message parent.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the content to parent; its return value is not kept,
    // because bind searches parent itself.
    inflater.inflate(R.layout.news_list_progressbar_and_error, parent);
    return bind(parent);
  }

  @NonNull
  public static NewsListProgressbarAndErrorBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view; its id is reported after the block.
    int id;
    missingId: {
      id = R.id.m_news_loading_failed;
      // Searched under the parent, so another view with the same id elsewhere in that parent can
      // be matched instead.
      TextView mNewsLoadingFailed = ViewBindings.findChildViewById(rootView, id);
      if (mNewsLoadingFailed == null) {
        break missingId;
      }

      id = R.id.m_news_progressbar;
      ProgressBar mNewsProgressbar = ViewBindings.findChildViewById(rootView, id);
      if (mNewsProgressbar == null) {
        break missingId;
      }

      // rootView is stored uncast, so bind accepts any View as the root.
      return new NewsListProgressbarAndErrorBinding(rootView, mNewsLoadingFailed, mNewsProgressbar);
    }
    // The id left from the failed lookup is resolved to its name, for instance m_news_progressbar
    // when only the progress bar is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
