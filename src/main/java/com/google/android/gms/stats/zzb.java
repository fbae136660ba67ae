/*
 * Wraps one of several callback or state objects in a single Runnable and, when run, performs the
 * action tied to that object's type. Each constructor stores its argument in zzp_2 and fixes
 * $r8$classId, and run() switches on that id to cast zzp_2 back and act on it, so the id and the
 * stored object's type must be set together. Several branches hand the same BillingResult,
 * zzak.zzr, to a billing callback. Others fail a pending task with a timeout, record the app going
 * to the background, or notify a cancel listener under its lock.
 */
package com.google.android.gms.stats;

import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.zzaf;
import com.android.billingclient.api.zzak;
import com.google.android.gms.internal.play_billing.zzp;
import com.google.android.gms.internal.play_billing.zzs;
import com.google.android.gms.measurement.internal.zzjt;
import com.google.android.gms.tasks.OnCanceledListener;

import fi.selbenix.maggio.library.billing.operations.AcknowledgePurchasesKt;
import fi.selbenix.maggio.library.billing.operations.ProductDetails;

public final class zzb implements Runnable {
    // Selects which action run() performs on zzp_2.
    public final int $r8$classId;
    /**
     * Holds the object the chosen branch acts on; its runtime type must match the branch
     * $r8$classId selects, or the cast in run() throws ClassCastException.
     */
    public final java.lang.Object zzp_2;

    /**
     * Each constructor pairs its argument with a fixed id; for example, a
     * PurchasesResponseListener gets id 3 and is later sent a purchases response.
     */
    public zzb(PurchasesResponseListener purchasesResponseListener) {
        this.$r8$classId = 3;
        this.zzp_2 = purchasesResponseListener;
    }

    public zzb(zzaf billingConnection) {
        this.$r8$classId = 1;
        this.zzp_2 = billingConnection;
    }

    public zzb(zzjt backgroundTask) {
        this.$r8$classId = 7;
        this.zzp_2 = backgroundTask;
    }

    public zzb(com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource) {
        this.$r8$classId = 5;
        this.zzp_2 = taskCompletionSource;
    }

    public zzb(io.sentry.Hub$$ExternalSyntheticLambda0 emitterLambda) {
        this.$r8$classId = 2;
        this.zzp_2 = emitterLambda;
    }

    public zzb(io.sentry.SentryTracer$$ExternalSyntheticLambda0 productsLambda) {
        this.$r8$classId = 4;
        this.zzp_2 = productsLambda;
    }

    public zzb(WakeLock wakeLock) {
        this.$r8$classId = 0;
        this.zzp_2 = wakeLock;
    }

    public zzb(com.google.android.gms.tasks.zzg cancelListener) {
        this.$r8$classId = 8;
        this.zzp_2 = cancelListener;
    }

    @Override
    public final void run() {
        // Both fields are final, so the same branch runs on every call to run().
        int classId = this.$r8$classId;
        java.lang.Object target = this.zzp_2;
        switch (classId) {
            case 0:
                ((WakeLock) target).zza_4();
                return;
            case 1:
                // Clears two fields on the connection's zza_3 object to 0 and null before
                // reporting zzak.zzr through zzd.
                zzaf billingConnection = (zzaf) target;
                billingConnection.zza_3.zza_3 = 0;
                billingConnection.zza_3.zzg = null;
                billingConnection.zzd(zzak.zzr);
                return;
            case 2:
                io.sentry.Hub$$ExternalSyntheticLambda0 emitterLambda = (io.sentry.Hub$$ExternalSyntheticLambda0) target;
                // Branches 2 through 4 all report the same BillingResult, zzak.zzr, to the wrapped
                // callback.
                com.android.billingclient.api.BillingResult billingResult = zzak.zzr;
                AcknowledgePurchasesKt.$r8$lambda$wTr6l_OELRCBl3kMZA9GZzu1sQE((io.reactivex.SingleEmitter) emitterLambda.f$0, billingResult);
                return;
            case 3:
                zzs<Object> listInstance = zzp.zza;
                ((PurchasesResponseListener) target).onQueryPurchasesResponse(zzak.zzr, (java.util.List) com.google.android.gms.internal.play_billing.zzq.zza);
                return;
            case 4:
                io.sentry.SentryTracer$$ExternalSyntheticLambda0 productsLambda = (io.sentry.SentryTracer$$ExternalSyntheticLambda0) target;
                com.android.billingclient.api.BillingResult productsBillingResult = zzak.zzr;
                // Passes on the list and result holder captured in the lambda, together with
                // zzak.zzr and a null final argument.
                ProductDetails.$r8$lambda$TDTdl5E7F5yHZPeN7mKo3NiAIUI((java.util.ArrayList) productsLambda.f$0, (fi.selbenix.maggio.library.billing.operations.ProductDetails.UpdateProductsResult) productsLambda.f$1, productsBillingResult, null);
                return;
            case 5:
                com.google.android.gms.tasks.TaskCompletionSource taskCompletionSource = (com.google.android.gms.tasks.TaskCompletionSource) target;
                int rpcId = com.google.android.gms.cloudmessaging.Rpc.zza;
                // trySetException returns false if the task was already completed, so the timeout
                // IOException takes effect, and the warning is logged, only when no response
                // arrived first.
                if (taskCompletionSource.trySetException(new java.io.IOException("TIMEOUT"))) {
                    android.util.Log.w("Rpc", "No response");
                    return;
                }
                return;
            case 6:
                ((com.google.android.gms.common.api.internal.zace) target).zaki.zag(new com.google.android.gms.common.ConnectionResult(4));
                return;
            case 7:
                zzjt backgroundTask = (zzjt) target;
                // zza becomes the timestamp of the "_ab" event at the end, while zzb is the time
                // used for the engagement interval.
                long eventTimestamp = backgroundTask.zza;
                ((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzg();
                ((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzs.zzay().zzk.zza("Application going to the background");
                ((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzs.zzm().zzl.zza(true);
                android.os.Bundle bundle = new android.os.Bundle();
                // When zzk.zzu() is true, the engagement steps are skipped and the "_ab" event is
                // logged with an empty bundle.
                if (!((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzs.zzk.zzu()) {
                    ((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzb.zzd.zzb();
                    // Becomes true only when the zzdw.zzag check passes and "_et" is put in the
                    // bundle; it is then passed to zzd.
                    boolean engagementRecorded = false;
                    if (((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzs.zzk.zzs(null, com.google.android.gms.measurement.internal.zzdw.zzag)) {
                        com.google.android.gms.measurement.internal.zzjw engagementTracker = ((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzb;
                        // The interval since the last stored time is saved as "_et", and zzb
                        // becomes the new start; for example, a previous value of 1000 and a zzb
                        // of 4000 give an "_et" of 3000.
                        long previousTime = engagementTracker.zzb;
                        engagementTracker.zzb = backgroundTask.zzb;
                        bundle.putLong("_et", backgroundTask.zzb - previousTime);
                        com.google.android.gms.measurement.internal.zzku.zzJ(((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzs.zzs().zzj(true), bundle, true);
                        engagementRecorded = true;
                    }
                    ((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzb.zzd(false, engagementRecorded, backgroundTask.zzb);
                }
                ((com.google.android.gms.measurement.internal.zzjy) backgroundTask.zzc.zzb).zzs.zzq().zzG("auto", "_ab", eventTimestamp, bundle);
                return;
            default:
                // Reached for id 8 and for any id no constructor sets. The null check and the call
                // run under mLock, so a change to zzj made under the same lock cannot fall between
                // them.
                com.google.android.gms.tasks.zzg cancelListener = (com.google.android.gms.tasks.zzg) target;
                synchronized (cancelListener.mLock) {
                    if (cancelListener.zzj != null) {
                        ((OnCanceledListener) ((com.google.android.gms.tasks.zzg) this.zzp_2).zzj).onCanceled();
                    }
                }
                return;
        }
    }
}
