/*
 * View binding for the details layout that holds typed references to thirteen required child views
 * plus the root. inflate inflates the layout into the given parent and binds the parent itself, so
 * the parent becomes the root. bind looks up each id under the root in a fixed order. It builds
 * the binding only when all of them are found, and otherwise throws a NullPointerException that
 * names the first missing id.
 */
package fi.selbenix.maggio.library.standalone.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import fi.selbenix.maggio.library.standalone.R;

import java.util.Objects;

public final class MActivityDetailsBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whatever view bind was given, which after inflate is the
   * caller's parent rather than a view from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ScrollView containerView;

  @NonNull
  public final ImageView mImage;

  @NonNull
  public final LinearLayout mIssueView;

  @NonNull
  public final TextView mName;

  @NonNull
  public final FrameLayout mViewDetailBusyView;

  @NonNull
  public final TextView mViewDetailDescriptionText;

  @NonNull
  public final TextView mViewDetailPurchasesDescriptionText;

  @NonNull
  public final FrameLayout purchasesCardView;

  @NonNull
  public final LinearLayout purchasesLayout;

  @NonNull
  public final TextView purchasesTitle;

  @NonNull
  public final Button signInButton;

  @NonNull
  public final FrameLayout signInCardView;

  @NonNull
  public final TextView signInTitle;

  private MActivityDetailsBinding(@NonNull View rootView, @NonNull ScrollView containerView,
      @NonNull ImageView mImage, @NonNull LinearLayout mIssueView, @NonNull TextView mName,
      @NonNull FrameLayout mViewDetailBusyView, @NonNull TextView mViewDetailDescriptionText,
      @NonNull TextView mViewDetailPurchasesDescriptionText,
      @NonNull FrameLayout purchasesCardView, @NonNull LinearLayout purchasesLayout,
      @NonNull TextView purchasesTitle, @NonNull Button signInButton,
      @NonNull FrameLayout signInCardView, @NonNull TextView signInTitle) {
    this.rootView = rootView;
    this.containerView = containerView;
    this.mImage = mImage;
    this.mIssueView = mIssueView;
    this.mName = mName;
    this.mViewDetailBusyView = mViewDetailBusyView;
    this.mViewDetailDescriptionText = mViewDetailDescriptionText;
    this.mViewDetailPurchasesDescriptionText = mViewDetailPurchasesDescriptionText;
    this.purchasesCardView = purchasesCardView;
    this.purchasesLayout = purchasesLayout;
    this.purchasesTitle = purchasesTitle;
    this.signInButton = signInButton;
    this.signInCardView = signInCardView;
    this.signInTitle = signInTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * This form has no attachToParent flag: the layout is always inflated into the parent, and the
   * parent becomes the binding's root.
   */
  @NonNull
  public static MActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The parent is required because it becomes the root; a null parent fails here with the
    // message "parent".
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.m_activity_details, parent);
    return bind(parent);
  }

  @NonNull
  public static MActivityDetailsBinding bind(@NonNull View rootView) {
    // Always holds the id currently being looked up, so after a break it names the view that was
    // missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the error code below, so the return
    // inside is reached only when every view is found.
    missingId: {
      id = R.id.container_view;
      // The cast assumes the layout declares this id with a matching type; a view of another type
      // would throw ClassCastException here.
      ScrollView containerView = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.m_image;
      ImageView mImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mImage == null) {
        break missingId;
      }

      id = R.id.m_issue_view;
      LinearLayout mIssueView = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mIssueView == null) {
        break missingId;
      }

      id = R.id.m_name;
      TextView mName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mName == null) {
        break missingId;
      }

      id = R.id.m_view_detail_busy_view;
      FrameLayout mViewDetailBusyView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (mViewDetailBusyView == null) {
        break missingId;
      }

      id = R.id.m_view_detail_description_text;
      TextView mViewDetailDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mViewDetailDescriptionText == null) {
        break missingId;
      }

      id = R.id.m_view_detail_purchases_description_text;
      TextView mViewDetailPurchasesDescriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (mViewDetailPurchasesDescriptionText == null) {
        break missingId;
      }

      id = R.id.purchases_card_view;
      FrameLayout purchasesCardView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (purchasesCardView == null) {
        break missingId;
      }

      id = R.id.purchases_layout;
      LinearLayout purchasesLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (purchasesLayout == null) {
        break missingId;
      }

      id = R.id.purchases_title;
      TextView purchasesTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (purchasesTitle == null) {
        break missingId;
      }

      id = R.id.sign_in_button;
      Button signInButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.sign_in_card_view;
      FrameLayout signInCardView = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (signInCardView == null) {
        break missingId;
      }

      id = R.id.sign_in_title;
      TextView signInTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (signInTitle == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed, so every public field of the binding is
      // non-null.
      return new MActivityDetailsBinding(rootView, containerView, mImage, mIssueView, mName,
          mViewDetailBusyView, mViewDetailDescriptionText, mViewDetailPurchasesDescriptionText,
          purchasesCardView, purchasesLayout, purchasesTitle, signInButton, signInCardView,
          signInTitle);
    }
    // getResourceName gives the full "package:id/name" form; for example, a missing m_name view
    // produces a message ending in ":id/m_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
