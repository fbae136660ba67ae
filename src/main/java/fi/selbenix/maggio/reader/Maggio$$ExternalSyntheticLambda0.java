/*
 * A Runnable that carries one of six deferred calls; each constructor stores a tag in $r8$classId
 * and four captured arguments in f$0 to f$3, and run() switches on that tag, casts the arguments
 * back to their types and forwards them. Tags 0, 2, 3, 4 and 5 delegate to static entry points on
 * Maggio, AllIssuesLoader, NewsLocalFileResponse.Factory and PaywallJavascriptInterface. Tag 1
 * does its work inline, scheduling an event through a DefaultScheduler. The tag is fixed at
 * construction and decides how each Object field is read, so a field's type must match the cast in
 * its branch.
 */
package fi.selbenix.maggio.reader;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler;

import fi.selbenix.common.extensions.TokenProviderKt$$ExternalSyntheticLambda0;
import fi.selbenix.editions.internal.io.AllIssuesLoader;
import fi.selbenix.editions.internal.io.AllIssuesLoader$loadIssues$parser$1;
import fi.selbenix.maggio.library.news.NewsListController$$ExternalSyntheticLambda3;
import fi.selbenix.maggio.library.news.asset.BlockingFileInputStream;
import fi.selbenix.maggio.library.news.asset.NewsLocalFileResponse;
import fi.selbenix.maggio.library.paywall.PaywallJavascriptInterface;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

import kotlin.jvm.functions.Function2;

public final /* synthetic */ class Maggio$$ExternalSyntheticLambda0 implements Runnable {
    /**
     * Branch selector set once per constructor, from 0 to 5; run() relies on it to know which
     * casts are valid for f$0 to f$3.
     */
    public final /* synthetic */ int $r8$classId;
    public final /* synthetic */ Object f$0;
    public final /* synthetic */ Object f$1;
    public final /* synthetic */ Object f$2;
    public final /* synthetic */ Object f$3;

    public Maggio$$ExternalSyntheticLambda0(DefaultScheduler scheduler, TransportContext transportContext,
            NewsListController$$ExternalSyntheticLambda3 callback, EventInternal eventInternal) {
        this.$r8$classId = 1;
        this.f$0 = scheduler;
        this.f$1 = transportContext;
        this.f$2 = callback;
        this.f$3 = eventInternal;
    }

    public Maggio$$ExternalSyntheticLambda0(AllIssuesLoader loader, AllIssuesLoader$loadIssues$parser$1 parser, List list,
            Function2 function) {
        this.$r8$classId = 2;
        this.f$0 = loader;
        this.f$1 = parser;
        this.f$2 = list;
        this.f$3 = function;
    }

    public Maggio$$ExternalSyntheticLambda0(PaywallJavascriptInterface paywallInterface, String first, String second, String third) {
        this.$r8$classId = 4;
        this.f$0 = paywallInterface;
        this.f$1 = first;
        this.f$2 = second;
        this.f$3 = third;
    }

    /**
     * The listener type alone picks between this overload (tag 5) and the next one (tag 0), which
     * take otherwise identical arguments.
     */
    public Maggio$$ExternalSyntheticLambda0(Maggio maggio, String issueID, File basePath,
            Maggio.IssueMetaAdditionListener listener) {
        this.$r8$classId = 5;
        this.f$0 = maggio;
        this.f$1 = issueID;
        this.f$2 = basePath;
        this.f$3 = listener;
    }

    public Maggio$$ExternalSyntheticLambda0(Maggio maggio, String issueID, File basePath,
            Maggio.LibraryIssueAdditionListener listener) {
        this.$r8$classId = 0;
        this.f$0 = maggio;
        this.f$1 = issueID;
        this.f$2 = basePath;
        this.f$3 = listener;
    }

    /**
     * The stream goes into f$0 and the string into f$1, the reverse of the parameter order; run()
     * passes f$1 first, so the entry point receives them in constructor order.
     */
    public Maggio$$ExternalSyntheticLambda0(String value, BlockingFileInputStream stream, ScheduledExecutorService scheduledExecutor,
            Executor executor) {
        this.$r8$classId = 3;
        this.f$1 = value;
        this.f$0 = stream;
        this.f$2 = scheduledExecutor;
        this.f$3 = executor;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.$r8$classId) {
            case 0:
                Maggio.$r8$lambda$x8sN8T0YTgzAWlm5EbrWyy2igRM((Maggio) this.f$0, (String) this.f$1, (File) this.f$2, (Maggio.LibraryIssueAdditionListener) this.f$3);
                return;
            case 1:
                DefaultScheduler defaultScheduler = (DefaultScheduler) this.f$0;
                TransportContext transportContext = (TransportContext) this.f$1;
                NewsListController$$ExternalSyntheticLambda3 callback = (NewsListController$$ExternalSyntheticLambda3) this.f$2;
                EventInternal eventInternal = (EventInternal) this.f$3;
                Logger logger = DefaultScheduler.LOGGER;
                // Fails fast with a NullPointerException if the scheduler was captured as null,
                // before any backend lookup.
                Objects.requireNonNull(defaultScheduler);
                try {
                    // Backends are looked up by the context's backend name; an unregistered name
                    // gives null and takes the warning path below.
                    TransportBackend transportBackend = defaultScheduler.backendRegistry.get(transportContext.getBackendName());
                    if (transportBackend == null) {
                        String format = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                        DefaultScheduler.LOGGER.warning(format);
                        new IllegalArgumentException(format);
                        Objects.requireNonNull(callback);
                        return;
                    }
                    // The event is decorated by the chosen backend first, and only that decorated
                    // copy is handed to the guarded critical section for storage.
                    EventInternal decorate = transportBackend.decorate(eventInternal);
                    defaultScheduler.guard.runCriticalSection(new TokenProviderKt$$ExternalSyntheticLambda0(defaultScheduler, transportContext, decorate));
                    Objects.requireNonNull(callback);
                    return;
                } catch (Exception e) {
                    DefaultScheduler.LOGGER.warning("Error scheduling event " + e.getMessage());
                    Objects.requireNonNull(callback);
                    return;
                }
            case 2:
                AllIssuesLoader.$r8$lambda$akEAFzl5RvQxcjiOkYlm9zSzxiA((AllIssuesLoader) this.f$0, (AllIssuesLoader$loadIssues$parser$1) this.f$1, (List) this.f$2, (Function2) this.f$3);
                return;
            case 3:
                NewsLocalFileResponse.Factory.$r8$lambda$n4_8fx4vd8Is3AuMXHOZpc_3z8s((String) this.f$1, (BlockingFileInputStream) this.f$0, (ScheduledExecutorService) this.f$2, (Executor) this.f$3);
                return;
            case 4:
                PaywallJavascriptInterface.$r8$lambda$tyudalEasu_XP2oGp8qRQqc8gfo((PaywallJavascriptInterface) this.f$0, (String) this.f$1, (String) this.f$2, (String) this.f$3);
                return;
            // The constructors only produce tags 0 to 5, so this branch is reached only by tag 5,
            // the IssueMetaAdditionListener overload.
            default:
                Maggio.$r8$lambda$bJNWOvp2z9fjvAixyYO_QSMfirE((Maggio) this.f$0, (String) this.f$1, (File) this.f$2, (Maggio.IssueMetaAdditionListener) this.f$3);
                return;
        }
    }
}
