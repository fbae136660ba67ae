/*
 * Gives typed access to the m_fragment_latest_issues layout. Its root is a
 * SwipeRefreshLayoutScrollViewWrapper, and its descendants include a NestedScrollView, a
 * HeadlinesView, three FrameLayout cards, two titles and two LatestIssuesView instances. Both
 * inflate overloads lead to bind, which looks up eight descendants in a fixed order and returns a
 * holder with them and the root, or throws on the first one not found. The root is reachable
 * twice, through getRoot() and as mIssuesRefreshContainer.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import fi.selbenix.maggio.library.standalone.R;
import fi.selbenix.maggio.library.ui.view.HeadlinesView;
import fi.selbenix.maggio.library.ui.view.LatestIssuesView;
import fi.selbenix.maggio.library.ui.view.SwipeRefreshLayoutScrollViewWrapper;

public final class MFragmentLatestIssuesBinding implements ViewBinding {
  @NonNull
  private final SwipeRefreshLayoutScrollViewWrapper rootView;

  @NonNull
  public final HeadlinesView headlinesView;

  /**
   * Refers to the same object as rootView; bind sets it from the root rather than by a lookup.
   */
  @NonNull
  public final SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer;

  @NonNull
  public final NestedScrollView mLatestIssuesScrollView;

  @NonNull
  public final FrameLayout mainIssuesCardView;

  @NonNull
  public final LatestIssuesView mainIssuesView;

  @NonNull
  public final FrameLayout newsCardView;

  @NonNull
  public final TextView newsTitle;

  @NonNull
  public final FrameLayout secondaryIssuesCardView;

  @NonNull
  public final TextView secondaryIssuesTitle;

  @NonNull
  public final LatestIssuesView secondaryIssuesView;

  private MFragmentLatestIssuesBinding(@NonNull SwipeRefreshLayoutScrollViewWrapper rootView,
      @NonNull HeadlinesView headlinesView,
      @NonNull SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer,
      @NonNull NestedScrollView mLatestIssuesScrollView, @NonNull FrameLayout mainIssuesCardView,
      @NonNull LatestIssuesView mainIssuesView, @NonNull FrameLayout newsCardView,
      @NonNull TextView newsTitle, @NonNull FrameLayout secondaryIssuesCardView,
      @NonNull TextView secondaryIssuesTitle, @NonNull LatestIssuesView secondaryIssuesView) {
    this.rootView = rootView;
    this.headlinesView = headlinesView;
    this.mIssuesRefreshContainer = mIssuesRefreshContainer;
    this.mLatestIssuesScrollView = mLatestIssuesScrollView;
    this.mainIssuesCardView = mainIssuesCardView;
    this.mainIssuesView = mainIssuesView;
    this.newsCardView = newsCardView;
    this.newsTitle = newsTitle;
    this.secondaryIssuesCardView = secondaryIssuesCardView;
    this.secondaryIssuesTitle = secondaryIssuesTitle;
    this.secondaryIssuesView = secondaryIssuesView;
  }

  @Override
  @NonNull
  public SwipeRefreshLayoutScrollViewWrapper getRoot() {
    return rootView;
  }

  @NonNull
  public static MFragmentLatestIssuesBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root detached and without parent-supplied layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MFragmentLatestIssuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is passed as false so the call returns the new root for bind, while a non-null parent
    // still supplies layout parameters. The manual attach below therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.m_fragment_latest_issues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MFragmentLatestIssuesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first stores its ID in id, so a break leaves id naming the failed view. If
    // news_title were absent, headlinesView through newsCardView would already be found, id would
    // hold R.id.news_title, and the three secondary-issues lookups would be skipped.
    missingId: {
      id = R.id.headlines_view;
      HeadlinesView headlinesView = ViewBindings.findChildViewById(rootView, id);
      if (headlinesView == null) {
        break missingId;
      }

      // The refresh container is the root itself, so it comes from a cast rather than a lookup.
      // Because the cast sits after the first lookup, a root of another type throws
      // ClassCastException once headlinesView is found and before the scroll view is searched.
      SwipeRefreshLayoutScrollViewWrapper mIssuesRefreshContainer = (SwipeRefreshLayoutScrollViewWrapper) rootView;

      id = R.id.m_latest_issues_scroll_view;
      NestedScrollView mLatestIssuesScrollView = ViewBindings.findChildViewById(rootView, id);
      if (mLatestIssuesScrollView == null) {
        break missingId;
      }

      id = R.id.main_issues_card_view;
      FrameLayout mainIssuesCardView = ViewBindings.findChildViewById(rootView, id);
      if (mainIssuesCardView == null) {
        break missingId;
      }

      id = R.id.main_issues_view;
      // The main and secondary issue views share the LatestIssuesView type and differ only by
      // their IDs, so swapping those IDs in the layout would swap the two fields without any
      // error.
      LatestIssuesView mainIssuesView = ViewBindings.findChildViewById(rootView, id);
      if (mainIssuesView == null) {
        break missingId;
      }

      id = R.id.news_card_view;
      FrameLayout newsCardView = ViewBindings.findChildViewById(rootView, id);
      if (newsCardView == null) {
        break missingId;
      }

      id = R.id.news_title;
      TextView newsTitle = ViewBindings.findChildViewById(rootView, id);
      if (newsTitle == null) {
        break missingId;
      }

      id = R.id.secondary_issues_card_view;
      FrameLayout secondaryIssuesCardView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesCardView == null) {
        break missingId;
      }

      id = R.id.secondary_issues_title;
      TextView secondaryIssuesTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesTitle == null) {
        break missingId;
      }

      id = R.id.secondary_issues_view;
      LatestIssuesView secondaryIssuesView = ViewBindings.findChildViewById(rootView, id);
      if (secondaryIssuesView == null) {
        break missingId;
      }

      // Casting rootView again yields the same instance already held in mIssuesRefreshContainer.
      return new MFragmentLatestIssuesBinding((SwipeRefreshLayoutScrollViewWrapper) rootView,
          headlinesView, mIssuesRefreshContainer, mLatestIssuesScrollView, mainIssuesCardView,
          mainIssuesView, newsCardView, newsTitle, secondaryIssuesCardView, secondaryIssuesTitle,
          secondaryIssuesView);
    }
    // getResourceName gives the package:type/entry form, so the message ends in id/ followed by
    // the layout name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
