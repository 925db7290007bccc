/*
 * Drives sign-in end to end through HostTest's helpers: launch starts WelcomeActivity, openSignIn
 * and signIn act as the browser, and signedInStatus goes on to StatusActivity. Each test checks
 * the outcome from three sides: the screen's texts, the settings and token manager fetched from
 * Koin with get(), and the device record kept by StandIns.calendo(). GatewaySettings written
 * before launch() are what the registration reads during signIn, so the kept, stale and broken
 * registration cases are set up by writing settings first. HostTest.stopApp stops the gateway and
 * Koin after each test.
 */
package me.melvinor.smsgateway

import android.database.sqlite.SQLiteDatabase
import android.view.View
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import kotlinx.coroutines.runBlocking
import me.melvinor.smsgateway.modules.encryption.EncryptionSettings
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.gateway.RegistrationInfo
import me.melvinor.smsgateway.service.CalendoApiService
import me.melvinor.smsgateway.service.KeycloakTokenManager
import me.melvinor.smsgateway.ui.status.StatusActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.KeycloakStandIn
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class SignInTest : HostTest() {
    @Test
    fun connectOpensTheSignInPage() {
        // The second value is the URI the browser would open, taken from the intent AppAuth
        // starts.
        val (_, page) = openSignIn(launch())
        // Only the part before the query is compared, so the endpoint must be the issuer URL
        // followed by the OpenID Connect authorization path.
        assertEquals("${BuildConfig.CALENDO_KEYCLOAK_ISSUER}/protocol/openid-connect/auth", page.toString().substringBefore('?'))
        assertEquals(BuildConfig.CALENDO_CLIENT_ID, page.getQueryParameter("client_id"))
        assertEquals("S256", page.getQueryParameter("code_challenge_method"))
    }

    @Test
    fun signInRegistersThePhoneAndOpensStatus() {
        val status = signedInStatus().get()
        val settings = get<GatewaySettings>()
        val deviceId = get<KeycloakTokenManager>().getOrCreateDeviceId()
        // The device record is looked up by the id the token manager gives, so the fields below
        // are compared with what the registration stored for this phone.
        val device = StandIns.calendo().device(deviceId)
        assertEquals(text(status, R.id.textDeviceName), device.getString("deviceName"))
        assertEquals(settings.username, device.getString("username"))
        assertEquals(settings.password, device.getString("password"))
        assertEquals(get<EncryptionSettings>().passphrase, device.getString("encryptionKey"))
        assertEquals("Connected as ${KeycloakStandIn.EMAIL}", text(status, R.id.textConnectedAs))
        assertEquals(View.GONE, status.findViewById<View>(R.id.textConfigurationWarnings).visibility)

        // Every API call and the registration are logged, credentials masked.
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("logs.db").path, null, SQLiteDatabase.OPEN_READONLY)
        // Rows come back ordered by id, and each row becomes a Triple of module, message and
        // context.
        val logged = db.rawQuery("SELECT module, message, context FROM logs ORDER BY id", null).use { rows ->
            generateSequence { if (rows.moveToNext()) Triple(rows.getString(0), rows.getString(1), rows.getString(2)) else null }.toList()
        }
        // The list must match exactly, so any additional log entry during sign-in, or a different
        // order, fails this check.
        assertEquals(
            listOf("POST /api/smsgate/devices request", "POST /api/smsgate/devices response 201", "Calendo device registration completed"),
            logged.map { it.second },
        )
        // Neither the whole password nor the encryption key may appear in any entry's context.
        assertTrue(logged.none { it.third.contains(settings.password!!) || it.third.contains(device.getString("encryptionKey")) })
        // The mask keeps the first two and last two characters, so a password "abcdefgh" must show
        // up as "ab***gh" in the request entry.
        assertTrue(logged[0].third.contains(settings.password!!.take(2) + "***" + settings.password!!.takeLast(2)))
    }

    @Test
    fun apiErrorsCarryTheServersMessage() {
        val error = assertThrows(IOException::class.java) {
            // "not-issued" is not a token the server accepts, so the call fails with an
            // IOException.
            runBlocking { get<CalendoApiService>().deleteDevice("not-issued", "any") }
        }
        // The message is the server's own error text, not a status code or a generic line.
        assertEquals("Unauthorized", error.message)
    }

    @Test
    fun cancelledSignInSaysSo() {
        val welcome = launch()
        val (manager, _) = openSignIn(welcome)
        // Resuming the management activity without any redirect delivered is what AppAuth treats
        // as cancelled; the intent it starts is then passed to Welcome.
        manager.pause().resume()
        welcome.newIntent(nextStarted())
        // The error text is set asynchronously, so the test polls until it is filled.
        waitFor { text(welcome.get(), R.id.textError).isNotEmpty() }
        assertEquals("Calendo sign-in was cancelled.", text(welcome.get(), R.id.textError))
    }

    @Test
    fun failedRegistrationShowsItsMessageAndClearsTheSession() {
        // A kept registration whose username is lost: registration stops before the API call.
        get<GatewaySettings>().apply {
            // A password and registration id are set but no username.
            registrationInfo = RegistrationInfo("kept", "token")
            password = "secret-password"
        }
        val welcome = launch()
        signIn(welcome)
        waitFor { text(welcome.get(), R.id.textError).isNotEmpty() }
        assertEquals("Cloud gateway username was not generated", text(welcome.get(), R.id.textError))
        // Retry is shown and the session is gone, so a failed registration leaves the phone signed
        // out.
        assertEquals(View.VISIBLE, welcome.get().findViewById<View>(R.id.buttonRetry).visibility)
        assertFalse(get<KeycloakTokenManager>().hasAuthenticatedSession())
    }

    @Test
    fun registrationKeepsAGatewayRegistrationWithItsPassword() {
        get<GatewaySettings>().apply {
            // Id, username and password are all present, so registration reuses this gateway
            // registration instead of making a new one.
            registrationInfo = RegistrationInfo("kept", "token")
            username = "KEPTID"
            password = "kept-password"
        }
        signedInStatus()
        assertEquals("kept", get<GatewaySettings>().registrationInfo!!.id)
        // The username sent to the device API is the kept one.
        assertEquals("KEPTID", StandIns.calendo().device(get<KeycloakTokenManager>().getOrCreateDeviceId()).getString("username"))
    }

    @Test
    fun registrationDropsAGatewayRegistrationWithoutPassword() {
        get<GatewaySettings>().apply {
            // A username without a password: the kept registration cannot be used.
            registrationInfo = RegistrationInfo("stale", "token")
            username = "STALE1"
        }
        signedInStatus()
        // The registration is replaced by a new one rather than cleared, since registrationInfo is
        // still non-null afterward.
        assertNotEquals("stale", get<GatewaySettings>().registrationInfo!!.id)
        assertNotEquals("STALE1", get<GatewaySettings>().username)
    }

    @Test
    fun storedSessionGoesStraightToStatusAndAFailedRefreshOffersRetry() {
        signedInStatus()
        val restarted = launch()
        // With a stored session, Welcome starts Status right away and finishes itself.
        assertEquals(StatusActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(restarted.get().isFinishing)

        // No network: the refresh fails, the session stays and Retry opens Status once it is back.
        val network = ProxySelector.getDefault()
        // Every connection that consults the default ProxySelector is sent through loopback port
        // 1, so the app's requests fail as if offline.
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI) = listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), 1)))
            override fun connectFailed(uri: URI, address: SocketAddress, error: IOException) {}
        })
        val offline = try {
            launch().get().also { welcome -> waitFor { text(welcome, R.id.textError).isNotEmpty() } }
        } finally {
            // The previous selector is put back even if waiting fails, so the later steps reach
            // the servers again.
            ProxySelector.setDefault(network)
        }
        // A refresh that fails for lack of network keeps the session.
        assertTrue(get<KeycloakTokenManager>().hasAuthenticatedSession())
        // Retry after the network is back goes on to Status.
        click(offline, R.id.buttonRetry)
        assertEquals(StatusActivity::class.java.name, nextStarted().component!!.className)

        // Here the token server refuses the refresh itself; unlike the network failure, this
        // clears the session. The setting is restored in finally so the refusal does not outlast
        // this block.
        StandIns.keycloak().setRefreshAllowed(false)
        try {
            val welcome = launch().get()
            waitFor { text(welcome, R.id.textError).isNotEmpty() }
            assertEquals(View.VISIBLE, welcome.findViewById<View>(R.id.buttonRetry).visibility)
            assertFalse(get<KeycloakTokenManager>().hasAuthenticatedSession())
        } finally {
            StandIns.keycloak().setRefreshAllowed(true)
        }
    }
}
