package me.melvinor.smsgateway

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.ui.status.StatusActivity
import me.melvinor.smsgateway.ui.welcome.WelcomeActivity
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.RedirectUriReceiverActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The host's side of a run: what a person and the phone's browser do, and waiting for the app.
 */
abstract class HostTest {
    val app: App get() = RuntimeEnvironment.getApplication() as App

    inline fun <reified T : Any> get(): T = GlobalContext.get().get()

    @After
    fun stopApp() {
        get<GatewayService>().stop(app)
        stopKoin()
    }

    /** Runs the main looper until the condition holds; AppAuth and the API answer from other threads. */
    fun waitFor(timeoutMillis: Long = 20_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out" }
            Thread.sleep(20)
        }
    }

    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    fun text(activity: android.app.Activity, id: Int): String =
        activity.findViewById<TextView>(id).text.toString()

    fun click(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The launcher's start: the intent the launcher sends for this package. */
    fun launch(grantSms: Boolean = true): ActivityController<WelcomeActivity> {
        if (grantSms) shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS)
        installBrowser()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()
    }

    /** A browser the phone has, so that AppAuth finds one when the screen starts. */
    fun installBrowser() {
        val packages = shadowOf(app.packageManager)
        val browser = ComponentName("org.example.browser", "org.example.browser.Browser")
        packages.addActivityIfNotPresent(browser)
        packages.addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
            addDataScheme("https")
        })
        packages.getInternalMutablePackageInfo(browser.packageName).apply {
            versionName = "1.0"
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature("00"))
        }
    }

    /**
     * Connect on the Welcome screen, then the browser's part: it opens the sign-in page and follows
     * its redirect back to the app. Returns AppAuth's management activity, still waiting.
     */
    fun openSignIn(welcome: ActivityController<WelcomeActivity>): Pair<ActivityController<AuthorizationManagementActivity>, Uri> {
        click(welcome.get(), R.id.buttonConnectToCalendo)
        val manager = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, nextStarted()).setup()
        return manager to nextStarted().data!!
    }

    /** Signs in at the stand-in and hands the result to the Welcome screen. */
    fun signIn(welcome: ActivityController<WelcomeActivity> = launch()) {
        val (manager, page) = openSignIn(welcome)
        val connection = URL(page.toString()).openConnection() as HttpURLConnection
        connection.instanceFollowRedirects = false
        val back = Intent(Intent.ACTION_VIEW, Uri.parse(connection.getHeaderField("Location")))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        Robolectric.buildActivity(RedirectUriReceiverActivity::class.java, back).create()
        manager.newIntent(nextStarted()).pause().resume()
        welcome.newIntent(nextStarted())
    }

    /** Signs in from the app's start and opens the Status screen it goes to. */
    fun signedInStatus(): ActivityController<StatusActivity> {
        signIn()
        val next = nextStarted()
        check(next.component?.className == StatusActivity::class.java.name) { "Not at Status: $next" }
        return Robolectric.buildActivity(StatusActivity::class.java, next).setup()
    }

    /** What Calendo's backend does: queues an SMS at the cloud gateway with the phone's login. */
    fun queueSms(login: String, password: String, text: String, vararg numbers: String): String =
        sender("POST", "/sender/message", login, password,
            JSONObject().put("message", text).put("phoneNumbers", JSONArray(numbers.toList()))).getString("id")

    fun smsState(login: String, password: String, id: String): String =
        sender("GET", "/sender/message/$id", login, password, null).getString("state")

    private fun sender(method: String, path: String, login: String, password: String, body: JSONObject?): JSONObject {
        val connection = URL(BuildConfig.GATEWAY_API_URL + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        val basic = Base64.getEncoder().encodeToString("$login:$password".toByteArray())
        connection.setRequestProperty("Authorization", "Basic $basic")
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return JSONObject(connection.inputStream.use { it.readBytes().decodeToString() })
    }
}
