/*
 * Exercises StatusActivity once signed in: the gateway toggle, the language dialog, the advanced
 * settings link, renaming and disconnecting, plus the redirect to Welcome when no session exists.
 * The dialog helpers act on ShadowDialog's latest dialog, so each must run right after the click
 * that opened it, and press idles the main looper so the dialog's result reaches the screen.
 * removeDeviceAtCalendo deletes the phone through the app's own API client and waits until
 * StandIns.calendo() no longer has it, which sets up the not-found paths for rename and
 * disconnect.
 */
package me.melvinor.smsgateway

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.service.CalendoApiService
import me.melvinor.smsgateway.service.KeycloakTokenManager
import me.melvinor.smsgateway.ui.status.StatusActivity
import me.melvinor.smsgateway.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIns

@RunWith(RobolectricTestRunner::class)
class StatusTest : HostTest() {
    /**
     * Read through the token manager each time it is used; the tests rely on it returning the id
     * the registration used.
     */
    private val deviceId get() = get<KeycloakTokenManager>().getOrCreateDeviceId()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun press(button: Int) {
        dialog().getButton(button).performClick()
        waitFor { true }
    }

    private fun rename(status: Activity, name: String) {
        click(status, R.id.cardDeviceName)
        // The text goes into the dialog's field before OK is pressed, so the screen reads it from
        // there.
        dialog().findViewById<EditText>(R.id.editDeviceName)!!.setText(name)
        press(AlertDialog.BUTTON_POSITIVE)
    }

    /** Opens the language dialog, checks its entries and picks one; returns the recreated screen. */
    private fun <A : Activity> pickLanguage(screen: ActivityController<A>, index: Int): A {
        val before = screen.get()
        click(before, R.id.buttonLanguage)
        val list = dialog().listView
        // The dialog must list English then Romanian, in that order, in the screen's current
        // language.
        assertEquals(listOf(R.string.language_english, R.string.language_romanian).map(before::getString),
            (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // A row view is built from the adapter so the click carries the same position and id as a
        // user's tap.
        list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
        // Picking a language recreates the activity, so the test waits until the controller holds
        // a different instance.
        waitFor { screen.get() !== before }
        return screen.get()
    }

    /** Calendo forgets the phone (e.g. removed on the web), through the app's own API client. */
    private fun removeDeviceAtCalendo() {
        // The id is read once here and used both in the delete request and in the wait.
        val id = deviceId
        // The coroutine is not awaited; the wait below polls the device record instead, and if the
        // delete fails the wait times out after 20 seconds.
        CoroutineScope(Dispatchers.IO).launch {
            get<CalendoApiService>().deleteDevice(get<KeycloakTokenManager>().getFreshAccessToken(), id)
        }
        waitFor { StandIns.calendo().device(id) == null }
    }

    @Test
    fun statusWithoutSessionGoesToWelcome() {
        // Built directly, with no sign-in first, so no session exists.
        val status = Robolectric.buildActivity(StatusActivity::class.java).setup().get()
        assertTrue(status.isFinishing)
        assertEquals(WelcomeActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun gatewayToggleSavesTheFlagAndStartsOrStopsTheGateway() {
        val screen = signedInStatus()
        var status = screen.get()
        val settings = get<GatewaySettings>()
        val gateway = get<GatewayService>()
        // The view is looked up again on each call, because status is replaced after recreate.
        val warnings = { status.findViewById<View>(R.id.textConfigurationWarnings) }
        assertTrue(gateway.isRunning)
        assertEquals("Gateway status: ONLINE", text(status, R.id.textGatewayOnlineStatus))
        assertEquals("Stop", text(status, R.id.buttonGatewayStatusToggle))

        click(status, R.id.buttonGatewayStatusToggle)
        assertFalse(settings.enabled)
        assertFalse(gateway.isRunning)
        assertEquals("Gateway status: OFFLINE", text(status, R.id.textGatewayOnlineStatus))
        assertEquals("Start", text(status, R.id.buttonGatewayStatusToggle))
        assertEquals(View.VISIBLE, warnings().visibility)
        assertEquals("Cloud server is not enabled", text(status, R.id.textConfigurationWarnings))
        // A new Welcome screen reads the same stored flag and also shows OFFLINE.
        assertEquals("Gateway status: OFFLINE", text(launch().get(), R.id.textGatewayOnlineStatus))
        // A recreated screen (rotation, language, night mode) keeps the choice.
        status = screen.recreate().get()
        assertFalse(settings.enabled)
        assertFalse(gateway.isRunning)
        assertEquals("Start", text(status, R.id.buttonGatewayStatusToggle))

        click(status, R.id.buttonGatewayStatusToggle)
        assertTrue(settings.enabled)
        assertTrue(gateway.isRunning)
        assertEquals("Gateway status: ONLINE", text(status, R.id.textGatewayOnlineStatus))
        assertEquals("Stop", text(status, R.id.buttonGatewayStatusToggle))
        // Starting the gateway again clears the warning shown while it was off.
        assertEquals(View.GONE, warnings().visibility)
        assertEquals("Gateway status: ONLINE", text(launch().get(), R.id.textGatewayOnlineStatus))
    }

    @Test
    fun languageDialogRecreatesBothScreensInTheChosenLanguageAndKeepsIt() {
        val welcome = pickLanguage(launch(), 1)
        // Index 1 is Romanian; the second launch shows the choice was stored.
        assertEquals("Conectează-te la Calendo", text(welcome, R.id.buttonConnectToCalendo))
        assertEquals("Conectează-te la Calendo", text(launch().get(), R.id.buttonConnectToCalendo))

        val status = signedInStatus()
        // Status opened after sign-in uses the language chosen on Welcome.
        assertEquals("Deconectare", text(status.get(), R.id.buttonDisconnect))
        assertEquals("Disconnect", text(pickLanguage(status, 0), R.id.buttonDisconnect))
        // Switching back to English on Status is kept for a freshly built Status screen.
        assertEquals("Disconnect", text(Robolectric.buildActivity(StatusActivity::class.java).setup().get(), R.id.buttonDisconnect))
    }

    @Test
    fun advancedSettingsOpensTheHomeScreenFromBothScreens() {
        click(launch().get(), R.id.linkAdvancedSettings)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        click(signedInStatus().get(), R.id.linkAdvancedSettings)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun renameSavesTheNameAtCalendoAndKeepsIt() {
        val status = signedInStatus().get()
        // The name is trimmed: "  Front desk  " is saved and shown as "Front desk".
        rename(status, "  Front desk  ")
        waitFor { text(status, R.id.textDeviceName) == "Front desk" }
        assertEquals("Device name updated", ShadowToast.getTextOfLatestToast())
        assertEquals("Front desk", StandIns.calendo().device(deviceId).getString("deviceName"))
        // A new Status screen shows the name saved at the device API.
        assertEquals("Front desk", text(Robolectric.buildActivity(StatusActivity::class.java).setup().get(), R.id.textDeviceName))
    }

    @Test
    fun renameFailuresShowTheirMessageAndKeepTheName() {
        val status = signedInStatus().get()
        val name = text(status, R.id.textDeviceName)
        // Each failure is recognized by its toast, leaves the shown name unchanged and leaves
        // Disconnect enabled.
        fun failsWith(message: String) {
            waitFor { ShadowToast.getTextOfLatestToast() == message }
            assertEquals(name, text(status, R.id.textDeviceName))
            assertTrue(status.findViewById<View>(R.id.buttonDisconnect).isEnabled)
        }
        // A name of only spaces is rejected.
        rename(status, "   ")
        failsWith("Device name cannot be empty")

        val password = get<GatewaySettings>().password
        // Without a gateway password the rename is refused; the password is restored afterward so
        // the next case gets as far as the server.
        get<GatewaySettings>().password = null
        rename(status, "No password")
        failsWith("Cloud gateway password is not available")
        get<GatewaySettings>().password = password

        removeDeviceAtCalendo()
        rename(status, "Unknown")
        // Once the phone is removed, the server's not-found message, with the device id, reaches
        // the toast.
        failsWith("Device $deviceId not found")
        // A fresh Status screen still shows the original name, so nothing was saved locally.
        assertEquals(name, text(Robolectric.buildActivity(StatusActivity::class.java).setup().get(), R.id.textDeviceName))
    }

    @Test
    fun disconnectStopsTheGatewayRemovesThePhoneAndOpensWelcome() {
        val status = signedInStatus().get()
        assertTrue(get<GatewayService>().isRunning)
        click(status, R.id.buttonDisconnect)
        // Confirms the dialog that the Disconnect button opens.
        press(AlertDialog.BUTTON_POSITIVE)
        assertEquals(WelcomeActivity::class.java.name, nextStarted().component!!.className)
        assertTrue(status.isFinishing)
        assertFalse(get<GatewaySettings>().enabled)
        assertFalse(get<GatewayService>().isRunning)
        // The phone's record is gone from the device API, and the session is cleared.
        assertNull(StandIns.calendo().device(deviceId))
        assertFalse(get<KeycloakTokenManager>().hasAuthenticatedSession())
    }

    @Test
    fun disconnectIgnoresAFailedRemoval() {
        // On a phone an exception escaping the view model would end the app.
        val thread = Thread.currentThread()
        // The current handler is kept so it can be restored in finally.
        val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        // Any exception that escapes to this thread is recorded instead of ending the test run.
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            val status = signedInStatus().get()
            // The phone is already gone, so the removal made during disconnect fails.
            removeDeviceAtCalendo()
            click(status, R.id.buttonDisconnect)
            press(AlertDialog.BUTTON_POSITIVE)
            assertEquals(WelcomeActivity::class.java.name, nextStarted().component!!.className)
            assertFalse(get<KeycloakTokenManager>().hasAuthenticatedSession())
            // Disconnect still opens Welcome and clears the session, and nothing reached the
            // handler.
            assertNull(crash)
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
    }
}
