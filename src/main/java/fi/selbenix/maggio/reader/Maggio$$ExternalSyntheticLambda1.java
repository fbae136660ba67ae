/*
 * A Runnable that carries up to six captured values and replays one of four calls, chosen by the
 * tag each constructor stores in $r8$classId. Tag 0 hands a finished issue-metadata load
 * (exception, listener, IssueMeta, base path, issue ID) back to Maggio for delivery. Tags 1 to 3
 * each pass a File, a presenter or overlay, an MraidWebViewWrapper and three strings to a static
 * entry point of LocalNewsEditorPresenter, PaywallMeterOverlay or PurchaseFlowViewPresenter. Only
 * f$4 and f$5 are typed; the other four fields are cast in run() according to the tag.
 */
package fi.selbenix.maggio.reader;

import fi.selbenix.ads.MraidWebViewWrapper;
import fi.selbenix.maggio.library.localnews.LocalNewsEditorPresenter;
import fi.selbenix.maggio.library.news.paywall.PaywallMeterOverlay;
import fi.selbenix.maggio.library.paywall.PurchaseFlowViewPresenter;

import java.io.File;

public final /* synthetic */ class Maggio$$ExternalSyntheticLambda1 implements Runnable {
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;
    /**
     * Typed as File and String so both are passed without casts; every constructor fills them,
     * though with different roles per tag.
     */
    public final /* synthetic */ File f$4;
    public final /* synthetic */ String f$5;

    public Maggio$$ExternalSyntheticLambda1(Maggio maggio, Exception exception, Maggio.IssueMetaAdditionListener listener,
            IssueMeta issueMeta, File basePath, String issueID) {
        this.$r8$classId = 0;
        this.f$0 = maggio;
        this.f$1 = exception;
        this.f$2 = listener;
        this.f$3 = issueMeta;
        this.f$4 = basePath;
        this.f$5 = issueID;
    }

    /**
     * Fields are filled out of parameter order: the file lands in f$4, the first string in f$5 and
     * the other two in f$2 and f$3; run() restores the original argument order.
     */
    public Maggio$$ExternalSyntheticLambda1(File file, LocalNewsEditorPresenter presenter, MraidWebViewWrapper wrapper,
            String first, String second, String third) {
        this.$r8$classId = 1;
        this.f$4 = file;
        this.f$0 = presenter;
        this.f$1 = wrapper;
        this.f$5 = first;
        this.f$2 = second;
        this.f$3 = third;
    }

    public Maggio$$ExternalSyntheticLambda1(File file, PaywallMeterOverlay overlay, MraidWebViewWrapper wrapper,
            String first, String second, String third) {
        this.$r8$classId = 2;
        this.f$4 = file;
        this.f$0 = overlay;
        this.f$1 = wrapper;
        this.f$5 = first;
        this.f$2 = second;
        this.f$3 = third;
    }

    public Maggio$$ExternalSyntheticLambda1(File file, PurchaseFlowViewPresenter presenter, MraidWebViewWrapper wrapper,
            String first, String second, String third) {
        this.$r8$classId = 3;
        this.f$4 = file;
        this.f$0 = presenter;
        this.f$1 = wrapper;
        this.f$5 = first;
        this.f$2 = second;
        this.f$3 = third;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                Maggio.$r8$lambda$oV4hhrD6N3Z3hILDiYvObVpBKfw((Maggio) this.f$0, (Exception) this.f$1, (Maggio.IssueMetaAdditionListener) this.f$2, (IssueMeta) this.f$3, this.f$4, this.f$5);
                return;
            case 1:
                LocalNewsEditorPresenter.$r8$lambda$Zpgdk8h_ztJvPGg0OF7YDi3pfDQ(this.f$4, (LocalNewsEditorPresenter) this.f$0, (MraidWebViewWrapper) this.f$1, this.f$5, (String) this.f$2, (String) this.f$3);
                return;
            case 2:
                PaywallMeterOverlay.$r8$lambda$i9FbmflrU_RJdOmKs_LNNNgTflQ(this.f$4, (PaywallMeterOverlay) this.f$0, (MraidWebViewWrapper) this.f$1, this.f$5, (String) this.f$2, (String) this.f$3);
                return;
            // Reached only by tag 3, the PurchaseFlowViewPresenter constructor, since the
            // constructors set nothing above 3.
            default:
                PurchaseFlowViewPresenter.$r8$lambda$z04xEdDAFrka_ELlIm_Cndmd7Dw(this.f$4, (PurchaseFlowViewPresenter) this.f$0, (MraidWebViewWrapper) this.f$1, this.f$5, (String) this.f$2, (String) this.f$3);
                return;
        }
    }
}
