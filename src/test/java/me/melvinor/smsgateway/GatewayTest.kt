/*
 * Robolectric tests that run the app against the gateway reached through the HostTest helpers.
 * They queue messages with the registered login, poll each message's state and check what the
 * SmsManager shadow recorded. Each test signs in through signedInStatus, which, as the assertions
 * show, leaves the gateway enabled and running with autostart on. The tests then drive the Status
 * screen, the home screen or a boot broadcast. A proxied ISms service is installed before every
 * test so that SmsManager works.
 */
package me.melvinor.smsgateway

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import android.telephony.SmsManager
import android.view.View
import android.widget.CompoundButton
import com.android.internal.telephony.ISms
import java.lang.reflect.Proxy
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager

/** The cloud gateway at work, start on boot, the home screen and the internet line. */
@RunWith(RobolectricTestRunner::class)
class GatewayTest : HostTest() {
    /**
     * Custom getters resolve the singleton on every read, so running always reflects the current
     * job.
     */
    private val settings get() = get<GatewaySettings>()
    private val running get() = get<GatewayService>().isRunning
    private val sms get() = shadowOf(app.getSystemService(SmsManager::class.java))

    /**
     * Queue and poll with the login that registration stored; the !! makes them fail at once
     * before sign-in.
     */
    private fun queue(text: String, vararg numbers: String) = queueSms(settings.username!!, settings.password!!, text, *numbers)
    private fun state(id: String) = smsState(settings.username!!, settings.password!!, id)

    /** Waits until the message leaves "Pending"/"Processed"; returns its state and when it changed. */
    private fun settled(id: String): Pair<String, Long> {
        var s = ""
        // s keeps the last state read, so the pair carries the state that ended the wait.
        waitFor(30_000) { state(id).also { s = it } !in setOf("Pending", "Processed") }
        return s to System.currentTimeMillis()
    }

    /** The phone's SMS service, which Robolectric lacks: SmsManager.divideMessage asks it for the subscription. */
    @Before
    fun smsService() {
        // Every ISms call is answered from its return type alone; the method arguments are
        // ignored.
        val service = Proxy.newProxyInstance(ISms::class.java.classLoader, arrayOf(ISms::class.java)) { _, method, _ ->
            when (method.returnType) { // subscription 0, no IMS, a live binder
                Int::class.javaPrimitiveType -> 0
                Boolean::class.javaPrimitiveType -> false
                else -> Binder()
            }
        }
        ShadowServiceManager.addBinderService("isms", ISms::class.java, service as ISms)
    }

    private fun checked(activity: Activity, id: Int) = activity.findViewById<CompoundButton>(id).isChecked

    /** The home screen, opened from the screen's advanced-settings button. */
    private fun home(from: Activity): Activity {
        click(from, R.id.linkAdvancedSettings)
        // Robolectric does not start the activity the click asked for, so MainActivity is built by
        // hand from the Intent that nextStarted() returns.
        return Robolectric.buildActivity(MainActivity::class.java, nextStarted()).setup().get()
    }

    @Test
    fun queuedMessagesAreSentWithTheDelayBetweenThemAndAStopMidRoundLosesNone() {
        val status = signedInStatus().get()
        fun toggle(online: Boolean) { // Start/Stop on the Status screen
            click(status, R.id.buttonGatewayStatusToggle)
            assertTrue(text(status, R.id.textGatewayOnlineStatus).contains(if (online) "ONLINE" else "OFFLINE"))
            assertEquals(online to online, settings.enabled to running)
        }
        toggle(false) // queued while stopped, so that one round takes all three
        val long = "Reminder: ".repeat(20) // more than one SMS: the multipart branch
        val first = queue("Your appointment is tomorrow", "+40700000001")
        val second = queue(long, "+40700000002")
        val third = queue("See you", "+40700000003")
        toggle(true)
        // "Sent" appears only after the PATCH that follows the send.
        assertEquals("Sent", settled(first).first)
        assertEquals("Processed", state(second)) // taken, waiting for the delay
        sms.lastSentTextMessageParams.let {
            assertEquals("+40700000001", it.destinationAddress)
            assertEquals("Your appointment is tomorrow", it.text)
        }
        sms.clearLastSentTextMessageParams()

        toggle(false) // mid-round: nothing is sent for a few poll rounds (2 s each)
        // With the job cancelled in its delay, waitFor is expected to run out its 6 s and throw
        // IllegalStateException, which shows that no SMS of either kind went out.
        assertThrows(IllegalStateException::class.java) {
            waitFor(6_000) { sms.lastSentTextMessageParams != null || sms.lastSentMultipartTextMessageParams != null }
        }
        toggle(true) // the two taken before the stop are sent now, each once
        val (secondState, secondAt) = settled(second)
        assertEquals("Sent", secondState)
        // The 200-character text is longer than one 160-character SMS, so only the multipart
        // record may be set, and joining its parts gives back the text.
        assertNull(sms.lastSentTextMessageParams)
        sms.lastSentMultipartTextMessageParams.let {
            assertEquals("+40700000002", it.destinationAddress)
            assertEquals(long, it.parts.joinToString(""))
        }
        sms.clearLastSentMultipartTextMessageParams()
        val (thirdState, thirdAt) = settled(third)
        assertEquals("Sent", thirdState)
        assertNull(sms.lastSentMultipartTextMessageParams)
        assertEquals("See you", sms.lastSentTextMessageParams.text)
        // The gap between the second and third settle times covers the random send delay plus
        // polling, and it must fall within 2,500..9,000 ms.
        assertTrue("gap ${thirdAt - secondAt} ms", thirdAt - secondAt in 2_500..9_000)
    }

    @Test
    fun aMessageThatCannotBeSentIsReportedFailed() {
        signedInStatus()
        // An empty number makes SmsManager.sendTextMessage throw, as on a phone.
        assertEquals("Failed", settled(queue("No number", "")).first)
    }

    @Test
    fun bootStartsTheGatewayOnlyWithAutostart() {
        signedInStatus()
        fun boot() { // from a stopped gateway, delivered to the manifest's receiver
            // Stopping first means that running afterwards can only come from the receiver.
            get<GatewayService>().stop(app)
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            waitFor { true }
        }
        boot()
        assertTrue(running)

        // With autostart off the receiver returns before calling the orchestrator, so the stopped
        // gateway stays stopped.
        get<SettingsHelper>().setAutostart(false)
        boot()
        assertFalse(running)
    }

    @Test
    fun homeScreenBeforeSignInShowsNoRegistration() {
        val home = home(launch().get())
        // Before sign-in the settings hold no login or registration, so every field falls back to
        // the not-registered text.
        listOf(R.id.textRemoteUsername, R.id.textRemotePassword, R.id.textRemoteDeviceId)
            .forEach { assertEquals("Not registered", text(home, it)) }
        assertEquals(BuildConfig.GATEWAY_API_URL, text(home, R.id.textRemoteAddress))
        // Without an authenticated session the managed line is hidden, and the local server card
        // is always hidden.
        listOf(R.id.textManagedByCalendo, R.id.cardLocalServer)
            .forEach { assertEquals(View.GONE, home.findViewById<View>(it).visibility) }
    }

    @Test
    fun homeScreenAfterSignInShowsTheGatewayAndDrivesIt() {
        val home = home(signedInStatus().get())
        assertEquals(settings.username, text(home, R.id.textRemoteUsername))
        assertEquals(settings.password, text(home, R.id.textRemotePassword))
        assertEquals(settings.registrationInfo!!.id, text(home, R.id.textRemoteDeviceId))
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.textManagedByCalendo).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.cardLocalServer).visibility)
        listOf(R.id.switchAutostart, R.id.switchUseRemoteServer, R.id.buttonStart).forEach { assertTrue(checked(home, it)) }

        // The button flips itself and is then reset to isRunning, so stop, start and the checked
        // state move together.
        click(home, R.id.buttonStart)
        assertFalse(running || checked(home, R.id.buttonStart))
        click(home, R.id.buttonStart)
        assertTrue(running && checked(home, R.id.buttonStart))

        click(home, R.id.switchAutostart)
        click(home, R.id.switchUseRemoteServer)
        assertFalse(get<SettingsHelper>().autostart || settings.enabled)
        click(home, R.id.buttonStart) // stops
        // The orchestrator returns early for a disabled gateway, so the button is reset to
        // unchecked.
        click(home, R.id.buttonStart) // a disabled gateway does not start
        assertFalse(running || checked(home, R.id.buttonStart))
        // A new activity reads the switches from preferences in onResume, so they show the off
        // values that the clicks wrote.
        val again = Robolectric.buildActivity(MainActivity::class.java, MainActivity.starter(app, 0)).setup().get()
        listOf(R.id.switchAutostart, R.id.switchUseRemoteServer).forEach { assertFalse(checked(again, it)) }
    }

    @Test
    fun internetLineFollowsTheConnection() {
        // The phone's default network with internet, as the platform reports it; then lost and back.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val manager = shadowOf(connectivity)
        // Kept so the connection can be restored later; the current active network is the one the
        // callbacks report.
        val info = connectivity.activeNetworkInfo
        val network = connectivity.activeNetwork!!
        // Without the internet capability the check in isConnected() would make the line start as
        // unavailable.
        manager.setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        val status = signedInStatus().get()
        val home = home(status)
        fun shows(id: Int) {
            // Waits until the Status screen shows the text, then expects the home screen's line to
            // match it.
            waitFor { text(status, R.id.textGatewayStatus) == app.getString(id) }
            assertEquals(app.getString(id), text(home, R.id.textConnectionStatus))
        }
        shows(R.string.internet_connection_available)

        manager.setActiveNetworkInfo(null)
        // Every registered callback is told of the loss, as the platform would do, and the line
        // then has to turn unavailable.
        manager.networkCallbacks.forEach { it.onLost(network) }
        shows(R.string.internet_connection_unavailable)

        manager.setActiveNetworkInfo(info)
        // Restoring the info and calling onAvailable posts true again.
        manager.networkCallbacks.forEach { it.onAvailable(network) }
        shows(R.string.internet_connection_available)
    }
}
