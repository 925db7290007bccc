/*
 * Checks the start from the launcher: the Welcome screen's theme and visible texts, and the
 * SEND_SMS request WelcomeActivity makes when the permission is missing. launch(grantSms = false)
 * leaves the permission ungranted so the screen asks for it; deny then feeds a denial back through
 * onRequestPermissionsResult. The rationale flag set on the ShadowPackageManager picks which of
 * the two denial paths the screen takes: a toast and a normal bootstrap, or a dialog leading to
 * the app's settings.
 */
package me.melvinor.smsgateway

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import me.melvinor.smsgateway.ui.status.StatusActivity
import me.melvinor.smsgateway.ui.welcome.WelcomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The app's start from the launcher. Run alone (see README), it prints the Welcome screen's texts
 * and saves it as target/welcome.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest : HostTest() {
    @Test
    fun launcherOpensWelcomeScreen() {
        val welcome = launch().get()
        // The theme is read from the activity's declared ActivityInfo, not from the running
        // window.
        assertEquals(R.style.Theme_SmsGateway_Splash, app.packageManager.getActivityInfo(welcome.componentName, 0).theme)
        assertEquals("Connect to Calendo", text(welcome, R.id.buttonConnectToCalendo))
        assertTrue(text(welcome, R.id.textGatewayOnlineStatus).contains("OFFLINE"))
        listOf(R.id.buttonLanguage, R.id.linkAdvancedSettings).forEach {
            assertEquals(View.VISIBLE, welcome.findViewById<View>(it).visibility)
        }

        val texts = mutableListOf<String>()
        // Walks the view tree depth first; a view that is not VISIBLE is skipped together with its
        // whole subtree, so texts under hidden parents are not printed.
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        val root = welcome.window.decorView
        collect(root)
        println("Welcome screen:\n" + texts.joinToString("\n") { "  $it" })
        // The bitmap takes the decor view's size from the layout done during setup().
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, and the target folder must already exist,
        // or opening the stream throws FileNotFoundException.
        File("target/welcome.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/welcome.png")
    }

    @Test
    fun smsPermissionIsAskedAndDenialStillBootstraps() {
        // The system may ask again: a toast, and bootstrap goes on with the stored session.
        signedInStatus()
        // signedInStatus granted the permission, so it is revoked here before the next launch.
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true)
        var welcome = launch(grantSms = false).get()
        deny(welcome)
        assertEquals("Some permissions were denied. SMS features may not work correctly.", ShadowToast.getTextOfLatestToast())
        // generateSequence drains the started intents until none are left, so Status is found even
        // if other activities were started before it.
        waitFor { generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == StatusActivity::class.java.name } }

        // The system won't ask again: the dialog that leads to the app's settings.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, false)
        welcome = launch(grantSms = false).get()
        deny(welcome)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idles the main looper once so the work posted by the click runs.
        waitFor { true }
        assertTrue(generateSequence { shadowOf(app).nextStartedActivity }
            .any { it.action == android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
    }

    /**
     * Checks that only SEND_SMS was requested, then answers that same request code with a denial.
     */
    private fun deny(welcome: WelcomeActivity) {
        val request = shadowOf(welcome).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.SEND_SMS), request.requestedPermissions.toList())
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor { true }
    }
}
