/*
 * Runs the welcome screen, which gets SMS permission, starts the view model's bootstrap, drives an
 * AppAuth authorization round trip and shows whether the gateway is enabled. onCreate wires the
 * buttons and the LiveData observers. It then either handles the launch intent as an authorization
 * callback or requests permission, and bootstrap follows either way. When the view model emits an
 * authorization request, launchAuthorization sends the browser flow back to this same activity.
 * That result reaches handleAuthorizationIntent and then the view model, and a Status navigation
 * event ends the screen. hadPermissionIssue is shared by the permission callback, the permission
 * check and onResume.
 */
package me.melvinor.smsgateway.ui.welcome

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.app.PendingIntent
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.ActivityWelcomeBinding
import me.melvinor.smsgateway.helpers.LocaleHelper
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.service.KeycloakTokenManager
import me.melvinor.smsgateway.service.RegistrationService
import me.melvinor.smsgateway.ui.status.StatusActivity

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService

import org.koin.android.ext.android.inject

class WelcomeActivity : AppCompatActivity() {
    /**
     * Koin resolves these lazily on first access, and the view model factory below passes them on.
     */
    private val tokenManager: KeycloakTokenManager by inject()
    private val gatewaySettings: GatewaySettings by inject()
    private val registrationService: RegistrationService by inject()

    /**
     * viewModels scopes the instance to this activity, so it outlives recreate() from night-mode
     * or language changes.
     */
    private val viewModel: WelcomeViewModel by viewModels {
        WelcomeViewModel.factory(this, tokenManager, registrationService)
    }

    private lateinit var binding: ActivityWelcomeBinding
    /**
     * Created in onCreate and disposed in onDestroy; being lateinit, it must not be touched before
     * onCreate.
     */
    private lateinit var authorizationService: AuthorizationService
    /**
     * UNDEFINED means no baseline yet, and onResume never recreates while this is still the value.
     */
    private var lastKnownNightMode: Int = Configuration.UI_MODE_NIGHT_UNDEFINED

    /**
     * Wrapping the base context applies the stored locale before any resources are read.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    private fun currentNightMode(): Int {
        // Masking keeps only the night bits, so the result is UI_MODE_NIGHT_YES, NO or UNDEFINED.
        return resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
    }

    /**
     * True while SEND_SMS is missing or was denied, so onResume re-checks after the user returns
     * from Settings.
     */
    private var hadPermissionIssue = false

    /**
     * Registered in a property initializer, which runs before onCreate, as activity-result
     * registration requires.
     */
    private val permissionsRequest =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results ->
            val denied = results.filterValues { granted -> !granted }
            hadPermissionIssue = denied.isNotEmpty()

            if (denied.isNotEmpty()) {
                // If no rationale is to be shown after a denial, the system will not prompt again,
                // so the dialog sends the user to the app's settings page instead.
                val permanentlyDenied = denied.keys.any { permission ->
                    !ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
                }

                if (permanentlyDenied) {
                    AlertDialog.Builder(this)
                        .setTitle("SMS Permission Required")
                        .setMessage("SMS permission is required for this app to work. Please enable it in Settings.")
                        .setPositiveButton("Open Settings") { _, _ ->
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                // This package URI opens the details page of this app.
                                data = Uri.fromParts("package", packageName, null)
                            }
                            startActivity(intent)
                        }
                        .setNegativeButton("Cancel", null)
                        .show()
                } else {
                    Toast.makeText(
                        this,
                        "Some permissions were denied. SMS features may not work correctly.",
                        Toast.LENGTH_LONG,
                    ).show()
                }
            }
            // Bootstrap runs whatever the outcome, so a denial never blocks sign-in.
            viewModel.bootstrap()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The baseline is taken here so the first onResume has something to compare against.
        lastKnownNightMode = currentNightMode()
        installSplashScreen()
        binding = ActivityWelcomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.buttonLanguage.setOnClickListener { showLanguageDialog() }

        authorizationService = AuthorizationService(this)

        binding.buttonConnectToCalendo.setOnClickListener {
            viewModel.connect()
        }
        binding.buttonRetry.setOnClickListener { viewModel.bootstrap() }
        binding.linkAdvancedSettings.setOnClickListener {
            // Opens MainActivity with the argument 0 and does not finish this screen.
            startActivity(MainActivity.starter(this, 0))
        }

        observeViewModel()
        renderGatewayStatus()

        // When the activity was started by an auth callback, the result goes to the view model and
        // the permission request and bootstrap are skipped.
        if (!handleAuthorizationIntent(intent)) {
            requestPermissionsAndBootstrap()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the new intent, which matters if the activity is later
        // recreated.
        setIntent(intent)
        // The Boolean result is ignored, and an intent that is not an auth callback is only
        // logged.
        handleAuthorizationIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Follow-system mode is forced on every resume, so an app-level override never sticks on
        // this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        delegate.applyDayNight()
        val nightMode = currentNightMode()
        // Recreate when the system day/night mode changed while the activity was in the background
        if (lastKnownNightMode != Configuration.UI_MODE_NIGHT_UNDEFINED && nightMode != lastKnownNightMode) {
            lastKnownNightMode = nightMode
            recreate()
            // The new instance runs onCreate and onResume again, so the rest of this method is
            // skipped.
            return
        }
        lastKnownNightMode = nightMode
        // Only SEND_SMS is rechecked. If it was granted in Settings, the flag clears and bootstrap
        // runs once.
        if (hadPermissionIssue) {
            val allGranted = listOf(Manifest.permission.SEND_SMS).all { permission ->
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
            }
            if (allGranted) {
                hadPermissionIssue = false
                viewModel.bootstrap()
            }
        }
        // Refreshed on every resume because the gateway setting may have changed in the advanced
        // settings.
        renderGatewayStatus()
    }

    override fun onDestroy() {
        // Releases the resources the AuthorizationService holds before the activity is torn down.
        authorizationService.dispose()
        super.onDestroy()
    }

    private fun requestPermissionsAndBootstrap() {
        // The list is empty when SEND_SMS is already granted, and SEND_SMS is the only permission
        // requested.
        val missing = buildList {
            if (
                ContextCompat.checkSelfPermission(
                    this@WelcomeActivity,
                    Manifest.permission.SEND_SMS,
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                add(Manifest.permission.SEND_SMS)
            }
        }

        if (missing.isEmpty()) {
            hadPermissionIssue = false
            viewModel.bootstrap()
        } else {
            hadPermissionIssue = true
            // The callback recomputes hadPermissionIssue from the actual results and then
            // bootstraps.
            permissionsRequest.launch(missing.toTypedArray())
        }
    }

    private fun observeViewModel() {
        viewModel.state.observe(this) { state ->
            binding.progressBar.visibility = if (state.isLoading) View.VISIBLE else View.GONE
            // Connecting is disabled while loading, which stops a second request from starting
            // mid-flight.
            binding.buttonConnectToCalendo.isEnabled = !state.isLoading
            // The retry button and the error text show together only when errorMessage is
            // non-null, and the text is cleared to "" otherwise.
            binding.buttonRetry.visibility = if (state.errorMessage != null) View.VISIBLE else View.GONE
            binding.textError.visibility = if (state.errorMessage != null) View.VISIBLE else View.GONE
            binding.textError.text = state.errorMessage ?: ""
        }

        // getContentIfNotHandled hands over the request only once, so re-observing after recreation
        // does not relaunch the browser.
        viewModel.authorizationRequest.observe(this) { event ->
            event.getContentIfNotHandled()?.let { request -> launchAuthorization(request) }
        }

        viewModel.navigation.observe(this) { event ->
            when (event.getContentIfNotHandled()) {
                WelcomeViewModel.NavigationTarget.Status -> {
                    startActivity(StatusActivity.starter(this))
                    // finish takes the welcome screen off the back stack, so Back from Status does
                    // not return here.
                    finish()
                }
                // Null means this event was already consumed.
                null -> Unit
            }
        }
    }

    private fun launchAuthorization(request: AuthorizationRequest) {
        // From API 31 a PendingIntent must declare its mutability. It is mutable because the
        // authorization result is filled into it as extras when it is sent.
        val mutableFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val completionIntent = Intent(this, WelcomeActivity::class.java).apply {
            // CLEAR_TOP with SINGLE_TOP delivers the result to the running instance through
            // onNewIntent instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // Request codes 1001 and 1002 keep the two PendingIntents apart, and FLAG_UPDATE_CURRENT
        // refreshes a matching one left from an earlier attempt.
        val completionPendingIntent = PendingIntent.getActivity(
            this,
            1001,
            completionIntent,
            mutableFlag,
        )
        val cancelIntent = Intent(this, WelcomeActivity::class.java).apply {
            // This custom action is how handleAuthorizationIntent tells a cancel apart from a
            // completion.
            action = ACTION_AUTH_CANCELLED
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        val cancelPendingIntent = PendingIntent.getActivity(
            this,
            1002,
            cancelIntent,
            mutableFlag,
        )
        authorizationService.performAuthorizationRequest(
            request,
            completionPendingIntent,
            cancelPendingIntent,
        )
    }

    /**
     * Returns true when the intent was a cancel or an authorization result, and false for an
     * ordinary launch.
     */
    private fun handleAuthorizationIntent(intent: Intent): Boolean {
        if (intent.action == ACTION_AUTH_CANCELLED) {
            Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"auth_cancelled\"}")
            // Passing null for both response and exception signals cancellation to the view model.
            viewModel.onAuthorizationResult(null, null)
            // Clearing the action and AppAuth's extras stops a recreate from reporting the cancel
            // again.
            intent.action = null
            intent.replaceExtras(Bundle())
            return true
        }
        val response = AuthorizationResponse.fromIntent(intent)
        val exception = AuthorizationException.fromIntent(intent)
        // fromIntent finds neither result extras nor error extras, so this is not a callback.
        if (response == null && exception == null) {
            Log.i(TRACE_TAG, "$TRACE_PREFIX {\"event\":\"auth_intent_ignored\"}")
            return false
        }
        Log.i(
            TRACE_TAG,
            "$TRACE_PREFIX {\"event\":\"auth_callback_received\",\"hasResponse\":${response != null},\"hasException\":${exception != null}}",
        )
        viewModel.onAuthorizationResult(response, exception)
        // Clearing the extras stops the same intent from being processed twice, for example when
        // onCreate reruns after recreate().
        intent.replaceExtras(Bundle())
        return true
    }

    private fun renderGatewayStatus() {
        val enabled = gatewaySettings.enabled
        val statusWord = if (enabled) {
            getString(R.string.gateway_status_online_upper)
        } else {
            getString(R.string.gateway_status_offline_upper)
        }

        val summary = getString(R.string.gateway_status_value, statusWord)
        val builder = SpannableStringBuilder(summary)
        // indexOf returns -1 if the localized template does not contain the status word, and the
        // text is then shown without styling.
        val start = summary.indexOf(statusWord)
        if (start >= 0) {
            // The spans cover [start, end). For a status word of 6 characters found at index 8,
            // that is characters 8 to 13, colored and bold.
            val end = start + statusWord.length
            val colorRes = if (enabled) {
                R.color.hexaflexa_secondary
            } else {
                R.color.hexaflexa_error
            }
            builder.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, colorRes)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            builder.setSpan(
                StyleSpan(Typeface.BOLD),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }

        binding.textGatewayOnlineStatus.text = builder
    }

    companion object {
        /**
         * This is the action of the cancel PendingIntent that launchAuthorization builds.
         */
        private const val ACTION_AUTH_CANCELLED = "me.melvinor.smsgateway.AUTH_CANCELLED"
        private const val TRACE_PREFIX = "CALENDO_TRACE"
        private const val TRACE_TAG = "welcome-auth"
    }

    private fun showLanguageDialog() {
        // drop(1) removes the first item from both arrays, so entries and values stay aligned by
        // index.
        val entries = resources.getStringArray(R.array.language_entries).drop(1).toTypedArray()
        val values = resources.getStringArray(R.array.language_values).drop(1).toTypedArray()

        val currentLanguage = SettingsHelper(this).language
        // A language not in the trimmed list, including the dropped first value, gives -1, which
        // is raised to 0 and selects the first shown entry.
        val checkedItem = values.indexOf(currentLanguage).coerceAtLeast(0)

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.language)
            .setSingleChoiceItems(entries, checkedItem) { dialog, which ->
                val selectedValue = values[which]
                // Picking the current language only closes the dialog. Any other choice is saved
                // and the activity is recreated so that attachBaseContext applies it.
                if (selectedValue != currentLanguage) {
                    LocaleHelper.setLocale(this, selectedValue)
                    recreate()
                }
                dialog.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

        // getButton only returns a button after show(), so this follows show and uses a null-safe
        // call.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
            ContextCompat.getColor(this, android.R.color.white)
        )
    }
}
