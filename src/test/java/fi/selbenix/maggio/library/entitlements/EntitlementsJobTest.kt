package fi.selbenix.maggio.library.entitlements

import fi.selbenix.editions.internal.entitlements.DistEntitlementsProviderHolder
import fi.selbenix.editions.internal.entitlements.IssueAccess
import fi.selbenix.editions.internal.entitlements.IssueAccessInformationProvider
import fi.selbenix.maggio.library.AppState
import fi.selbenix.maggio.library.MaggioStandalone
import fi.selbenix.maggio.library.UserProfile
import fi.selbenix.maggio.library.login.ui.LoginActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
 * The sign-in form's credentials are refused, so the user stays signed out; a stored token is
 * refused by the entitlements worker and by dist, which signs the user out; nothing gives access.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EntitlementsJobTest {
    private val server = LocalServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun signInAndEntitlementsAreRefused() {
        val app = Device.startApp()
        assertTrue(Device.idleUntil { MaggioStandalone.state == AppState.OK })
        val profile = UserProfile.newInstance(app)!!

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.performAuthenticationRequest("reader@example.com", "secret")
        assertTrue(Device.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertFalse(profile.isAuthenticated)
        assertFalse(login.isFinishing)

        profile.setTokenAuthorization("stale-token")
        var workerFailed = false
        val worker = EntitlementsWorkerEntitlementsProviderHolder.entitlementsWorkerEntitlementsProvider()
        worker.addAccessInformationUpdatesListener(object : IssueAccessInformationProvider.Listener {
            override fun issueAccessInformationProviderDidUpdateAccessInformation(provider: IssueAccessInformationProvider) = Unit
            override fun issueAccessInformationUpdateDidFailWithError(provider: IssueAccessInformationProvider, e: Exception) { workerFailed = true }
        })
        worker.forceRefreshOfEntitlements()
        assertTrue(Device.idleUntil { workerFailed })
        DistEntitlementsProviderHolder.distEntitlementsProvider!!.refreshEntitlementsIgnoringExpiry()
        assertTrue(Device.idleUntil { !profile.isAuthenticated })
        assertNotEquals(IssueAccess.HAS_ACCESS, MultiEntitlementsProviderHolder.multiEntitlementsProvider.accessToEverything())
    }
}
