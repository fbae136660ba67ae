/*
 * A Runnable that holds one target object and an integer tag naming the action run() performs on
 * it. Each constructor stores both the tag and the target, so the tag always matches the target's
 * runtime type. run() switches on the tag, casts the target back to that type and calls one method
 * on it. Both fields are final, so an instance never changes after construction and can be passed
 * to any executor or handler. Tags 0 to 16 are each used once, and tag 16 is served by the default
 * branch.
 */
package fi.selbenix.maggio.library.ui;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.firebase.installations.FirebaseInstallations;

import fi.selbenix.editions.internal.entitlements.DistEntitlementsProvider;
import fi.selbenix.maggio.library.billing.BillingServiceConnector;
import fi.selbenix.maggio.library.billing.operations.ProductDetails;
import fi.selbenix.maggio.library.localnews.FeedsUpdateTracker;
import fi.selbenix.maggio.library.localnews.LocalNews3000Fragment;
import fi.selbenix.maggio.library.news.News3000Fragment;
import fi.selbenix.maggio.library.news.News3000ListController;
import fi.selbenix.maggio.library.news.PhotoGalleryFragment;
import fi.selbenix.maggio.library.news.PicassoCacheWarmer;
import fi.selbenix.maggio.library.news.SearchNewsFragment;
import fi.selbenix.maggio.library.notifications.IntentIssueBookmarkOpener;
import fi.selbenix.maggio.library.notifications.NotificationsManager;
import fi.selbenix.maggio.reader.crosswords.PuzzleView;
import fi.selbenix.richiefetch.download.RetryingFileDownload;

import io.sentry.Hub$$ExternalSyntheticLambda0;

import java.util.List;

public final class LibraryActivity$$ExternalSyntheticLambda5 implements Runnable {
    /**
     * Chooses the branch in run(). Only the constructors set it, to a value from 0 to 16, and each
     * tag belongs to exactly one target type.
     */
    public final int classId;
    /**
     * The object that run() acts on. It is typed Object so one field can hold any of the target
     * types; the cast in each case is correct only because the constructor set this field and
     * classId together.
     */
    public final Object target;

    @Override // java.lang.Runnable
    public final void run() {
        // Each case casts target back to the type its constructor accepted. If a tag were ever
        // paired with a target of another type, run() would throw ClassCastException at that cast.
        switch (this.classId) {
            case 0:
                ((LibraryActivity) this.target).finish();
                return;
            case 1:
                // The WorkInitializer's guard runs the critical section, and the
                // Hub$$ExternalSyntheticLambda0 passed in is built around that same initializer,
                // so the work it does happens inside the guard.
                WorkInitializer workInitializer = (WorkInitializer) this.target;
                workInitializer.guard.runCriticalSection(new Hub$$ExternalSyntheticLambda0(workInitializer));
                return;
            case 2:
                FirebaseInstallations.$r8$lambda$eaLCK67D8Fb7nKlx6_m7igW5oxM((FirebaseInstallations) this.target);
                return;
            case 3:
                DistEntitlementsProvider.$r8$lambda$cmHUytYDLdwQm_Vj2uaL5itcSCw((DistEntitlementsProvider) this.target);
                return;
            case 4:
                ((BillingServiceConnector.ServiceConnectionListener) this.target).onServiceConnected();
                return;
            case 5:
                ((ProductDetails.UpdateProductsResult) this.target).productUpdateFailed();
                return;
            case 6:
                FeedsUpdateTracker.$r8$lambda$mTf6SzXcSWi1b_e_kkiy_ffJ6jE((FeedsUpdateTracker) this.target);
                return;
            case 7:
                LocalNews3000Fragment.$r8$lambda$_G13ysRccxm2xzJoPNTbEzOTuks((LocalNews3000Fragment) this.target);
                return;
            case 8:
                News3000Fragment.$r8$lambda$WYHP7xwl7rATWaT0FxLa2o8zugs((News3000Fragment) this.target);
                return;
            case 9:
                News3000ListController.$r8$lambda$E0xvSbt9QIg_mGKE4GD_6TO8M7o((News3000ListController) this.target);
                return;
            case 10:
                PhotoGalleryFragment.$r8$lambda$KUcHpkjDsyN6Rk0nV0WHYQ0AR3A((PhotoGalleryFragment) this.target);
                return;
            case 11:
                // Tag 11 is the one case whose target is a plain List rather than a component. It
                // goes to a static helper on PicassoCacheWarmer without its element type being
                // checked.
                PicassoCacheWarmer.$r8$lambda$a191T0Wj_X5Ysi0AHI1kUTLzQ4U((List) this.target);
                return;
            case 12:
                SearchNewsFragment.$r8$lambda$uDv42e0_kR0sNppllsLJe_dkQ1I((SearchNewsFragment) this.target);
                return;
            case 13:
                IntentIssueBookmarkOpener.$r8$lambda$uMNgiHVUT_1Upol_cFRKPlSsseM((IntentIssueBookmarkOpener) this.target);
                return;
            case 14:
                NotificationsManager.$r8$lambda$WfCOYjV7vF9TN0NkXAlSLcyDX_o((NotificationsManager) this.target);
                return;
            case 15:
                PuzzleView.$r8$lambda$KQ6ObfIGvZknRyegG_Sxit9e_ZE((PuzzleView) this.target);
                return;
            // Only tag 16 (RetryingFileDownload) reaches default, because no constructor sets a
            // value above 16. A new tag therefore needs its own case above this branch, or it
            // would be passed here and fail the cast.
            default:
                RetryingFileDownload.$r8$lambda$3GYOx_DXq75wqKgUN___Gg_jDQU((RetryingFileDownload) this.target);
                return;
        }
    }

    /**
     * Java picks the constructor overload at compile time from the argument's static type, and
     * that choice fixes the tag. For example, passing a LibraryActivity sets tag 0, and run() then
     * calls finish() on it.
     */
    public LibraryActivity$$ExternalSyntheticLambda5(WorkInitializer workInitializer) {
        this.classId = 1;
        this.target = workInitializer;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(FirebaseInstallations installations) {
        this.classId = 2;
        this.target = installations;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(DistEntitlementsProvider provider) {
        this.classId = 3;
        this.target = provider;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(BillingServiceConnector.ServiceConnectionListener listener) {
        this.classId = 4;
        this.target = listener;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(ProductDetails.UpdateProductsResult result) {
        this.classId = 5;
        this.target = result;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(FeedsUpdateTracker tracker) {
        this.classId = 6;
        this.target = tracker;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(LocalNews3000Fragment fragment) {
        this.classId = 7;
        this.target = fragment;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(News3000Fragment fragment) {
        this.classId = 8;
        this.target = fragment;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(News3000ListController controller) {
        this.classId = 9;
        this.target = controller;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(PhotoGalleryFragment fragment) {
        this.classId = 10;
        this.target = fragment;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(SearchNewsFragment fragment) {
        this.classId = 12;
        this.target = fragment;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(IntentIssueBookmarkOpener opener) {
        this.classId = 13;
        this.target = opener;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(NotificationsManager notificationsManager) {
        this.classId = 14;
        this.target = notificationsManager;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(LibraryActivity activity) {
        this.classId = 0;
        this.target = activity;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(PuzzleView view) {
        this.classId = 15;
        this.target = view;
    }

    public LibraryActivity$$ExternalSyntheticLambda5(RetryingFileDownload download) {
        this.classId = 16;
        this.target = download;
    }

    /**
     * Tags are not assigned in the order the constructors appear (this List constructor sets 11,
     * the LibraryActivity one sets 0), so look a case up by its value, not by its position in the
     * file.
     */
    public LibraryActivity$$ExternalSyntheticLambda5(List list) {
        this.classId = 11;
        this.target = list;
    }
}
