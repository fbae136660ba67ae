/*
 * Copies the stub content to a temp folder and marks the first served issue free and the others
 * paid before starting the server on that copy. The test checks access while signed out, then has
 * LoginActivity refuse one sign-in and accept another. It waits for the entitlements worker to
 * answer and refreshes dist so the credentials become a token. Finally it plants a token the
 * server doesn't know and expects the user to be signed out. The order matters: the sign-in must
 * come before the dist refresh that trades credentials for a token.
 */
package fi.selbenix.maggio.library.entitlements

import com.google.gson.JsonParser
import fi.selbenix.editions.internal.catalog.IssueCatalogHolder
import fi.selbenix.editions.internal.entitlements.DistEntitlementsProviderHolder
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.login.ui.LoginActivity
import fi.selbenix.maggio.library.ui.LibraryActivity
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import stubs.host.Device
import stubs.server.LocalServer

/**
 * The dist authorization loads with the library and grants free issues only, signed out and
 * signed in; the sign-in form refuses an empty password and signs in a name and password; the
 * entitlements worker grants nothing; a token the server never gave is refused and signs the
 * user out.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EntitlementsJobTest {
    // The served issues list has one free issue and one paid.
    private val content = Files.createTempDirectory("content").toFile().also { File("stubs/content").copyRecursively(it) }
    /**
     * Field initializers run in order, so the content copy exists before the issues file is
     * edited. The server starts only after the edit, so it serves the changed list.
     */
    private val server = File(content, "localhost/editions/com.ctinsider.newsapp/issues.json").let { file ->
        val json = JsonParser.parseString(file.readText()).asJsonObject
        // Index 0 gets free true and every other issue false. With the two stub issues, that is
        // one free and one paid.
        json.getAsJsonArray("issues").forEachIndexed { i, issue -> issue.asJsonObject.addProperty("free", i == 0) }
        file.writeText(json.toString())
        LocalServer.start(content)
    }

    @After
    fun stopServer() {
        server.stop()
        // Each test instance makes its own temp copy, and it is removed afterwards.
        content.deleteRecursively()
    }

    @Test
    fun freeIssuesOpenPaidOnesDoNotSignedInOrOut() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val profile = UserProfile.newInstance(app)!!
        // The library is built here only to start loading the catalog and the dist authorization;
        // the activity itself is not kept.
        Robolectric.buildActivity(LibraryActivity::class.java).setup()
        assertTrue(Device.idleUntil { IssueCatalogHolder.issueCatalog?.allIssues()?.size == 2 })
        // Takes the first free and the first paid issue. Throws if either group is empty.
        val (free, paid) = IssueCatalogHolder.issueCatalog!!.allIssues().partition { it.isAvailableFree }.let { it.first[0] to it.second[0] }
        val access = MultiEntitlementsProviderHolder.multiEntitlementsProvider
        assertTrue(Device.idleUntil { access.accessToIssue(free) == IssueAccess.HAS_ACCESS })
        // Checked only after free access has appeared, so the entitlements have loaded by then.
        assertEquals(IssueAccess.NO_ACCESS, access.accessToIssue(paid))

        val refused = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        refused.performAuthenticationRequest("reader@example.com", "")
        // An empty password must end in a shown error dialog and no sign-in.
        assertTrue(Device.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertFalse(profile.isAuthenticated)
        // A fresh activity is built, since the refused one stays open.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.performAuthenticationRequest("reader@example.com", "secret")
        assertTrue(Device.idleUntil { login.isFinishing })
        assertEquals("reader@example.com", profile.userName)

        var workerAnswered = false
        val worker = EntitlementsWorkerEntitlementsProviderHolder.entitlementsWorkerEntitlementsProvider()
        worker.addAccessInformationUpdatesListener(object : IssueAccessInformationProvider.Listener {
            override fun issueAccessInformationProviderDidUpdateAccessInformation(provider: IssueAccessInformationProvider) { workerAnswered = true }
            override fun issueAccessInformationUpdateDidFailWithError(provider: IssueAccessInformationProvider, e: Exception) = Unit
        })
        // Only the update callback sets workerAnswered. A failure leaves it false, and the wait
        // then times out.
        worker.forceRefreshOfEntitlements()
        assertTrue(Device.idleUntil { workerAnswered })
        DistEntitlementsProviderHolder.distEntitlementsProvider!!.refreshEntitlementsIgnoringExpiry()
        // Dist trades the credentials for a token of the user's.
        assertTrue(Device.idleUntil { profile.authorization!!.startsWith("MaggioBearer ") })
        assertEquals(IssueAccess.HAS_ACCESS, access.accessToIssue(free))
        assertEquals(IssueAccess.NO_ACCESS, access.accessToIssue(paid))

        // The server never issued this token, so the next refresh is refused and must sign the
        // user out.
        profile.setTokenAuthorization("stale-token")
        DistEntitlementsProviderHolder.distEntitlementsProvider!!.refreshEntitlementsIgnoringExpiry()
        assertTrue(Device.idleUntil { !profile.isAuthenticated })
    }
}
