/*
 * Shows the status screen for a signed-in device. Users without an authenticated session are sent
 * to the welcome screen; everyone else sees configuration warnings and an online/offline toggle,
 * both read straight from GatewaySettings, EncryptionSettings and SettingsHelper.
 * StatusViewModel's LiveData supplies the device name, account, busy state, toast messages and the
 * navigation back to welcome, and ConnectionService's status LiveData drives the internet
 * availability text. The toggle and the warnings are not observed, so every code path that changes
 * GatewaySettings.enabled re-renders them by hand. Language and night-mode changes take effect by
 * recreating the activity.
 */
package me.melvinor.smsgateway.ui.status

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

import org.koin.android.ext.android.inject

import me.melvinor.smsgateway.MainActivity
import me.melvinor.smsgateway.R
import me.melvinor.smsgateway.databinding.ActivityStatusBinding
import me.melvinor.smsgateway.databinding.DialogRenameDeviceBinding
import me.melvinor.smsgateway.helpers.LocaleHelper
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.connection.ConnectionService
import me.melvinor.smsgateway.modules.encryption.EncryptionSettings
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import me.melvinor.smsgateway.service.CalendoApiService
import me.melvinor.smsgateway.service.KeycloakTokenManager
import me.melvinor.smsgateway.service.RegistrationService
import me.melvinor.smsgateway.ui.welcome.WelcomeActivity

class StatusActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStatusBinding
    private val tokenManager: KeycloakTokenManager by inject()
    private val calendoApiService: CalendoApiService by inject()
    private val registrationService: RegistrationService by inject()
    private val connectionService: ConnectionService by inject()
    private val gatewaySettings: GatewaySettings by inject()
    private val encryptionSettings: EncryptionSettings by inject()
    private val gatewayService: GatewayService by inject()
    private val orchestratorService: OrchestratorService by inject()
    /**
     * Night-mode bits seen at the last onCreate or onResume. UNDEFINED means nothing has been
     * recorded yet, and in that case onResume stores the mode without recreating.
     */
    private var lastKnownNightMode: Int = Configuration.UI_MODE_NIGHT_UNDEFINED

    /**
     * The factory lambda only runs when no StatusViewModel already exists for this activity, so a
     * recreated screen (language or night-mode change) keeps the same ViewModel and its state.
     */
    private val viewModel: StatusViewModel by viewModels {
        StatusViewModel.factory(
            tokenManager,
            calendoApiService,
            registrationService,
            gatewaySettings,
            encryptionSettings,
        )
    }

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleHelper.onAttach becomes this activity's base, which is why
        // the language dialog only needs recreate() after LocaleHelper.setLocale.
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Records the mode the layout is inflated with, so onResume recreates only for changes
        // that happen after this point.
        lastKnownNightMode = currentNightMode()
        binding = ActivityStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.buttonLanguage.setOnClickListener { showLanguageDialog() }

        // Without a session the activity finishes here, before any further listener, observer or
        // load is set up. Only the language button has a listener at that point.
        if (!tokenManager.hasAuthenticatedSession()) {
            startActivity(starterWelcome(this))
            finish()
            return
        }

        // Managed defaults are applied before the warnings are built, so the warnings reflect the
        // settings after those defaults. A recreated screen keeps the user's gateway choice.
        if (savedInstanceState == null) {
            registrationService.applyManagedDefaults(this, true)
        } else {
            orchestratorService.start(this, force = false)
        }
        // Warnings are rendered here and again only after the toggle. A setting changed on another
        // screen, such as advanced settings, shows up only after the activity is created again.
        renderConfigurationWarnings()

        binding.cardDeviceName.setOnClickListener {
            showRenameDialog(binding.textDeviceName.text.toString())
        }
        binding.buttonGatewayStatusToggle.setOnClickListener { toggleGatewayOnlineStatus() }
        binding.buttonDisconnect.setOnClickListener { confirmAndDisconnect() }
        binding.linkAdvancedSettings.setOnClickListener { startActivity(MainActivity.starter(this, 0)) }

        observeViewModel()
        // The toggle reflects GatewaySettings.enabled, not any ViewModel state, so it is rendered
        // directly and not through an observer.
        renderGatewayStatusToggle()
        viewModel.load()
    }

    override fun onResume() {
        super.onResume()
        // Forces follow-system night mode on every resume, then compares the resulting night bits
        // with the stored ones.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        delegate.applyDayNight()

        // Recreate when the system night mode changed since the last check
        val currentMode = currentNightMode()
        // Example: stored UI_MODE_NIGHT_YES and current UI_MODE_NIGHT_NO differ, so the new mode
        // is stored and the activity is recreated. Equal values just fall through and are stored
        // again.
        if (lastKnownNightMode != Configuration.UI_MODE_NIGHT_UNDEFINED &&
            currentMode != lastKnownNightMode
        ) {
            lastKnownNightMode = currentMode
            recreate()
            return
        }

        lastKnownNightMode = currentMode
    }

    /**
     * Masking uiMode keeps only the night bits: UI_MODE_NIGHT_NO, UI_MODE_NIGHT_YES or
     * UI_MODE_NIGHT_UNDEFINED.
     */
    private fun currentNightMode(): Int =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

    private fun observeViewModel() {
        // While busy, rename, toggle and disconnect are all disabled, so none of them can be
        // started while a ViewModel operation runs.
        viewModel.state.observe(this) { state ->
            binding.progressBar.visibility = if (state.isBusy) View.VISIBLE else View.GONE
            binding.cardDeviceName.isEnabled = !state.isBusy
            binding.buttonGatewayStatusToggle.isEnabled = !state.isBusy
            binding.buttonDisconnect.isEnabled = !state.isBusy
            binding.textDeviceName.text = state.deviceName
            binding.textConnectedAs.text = getString(R.string.connected_as_value, state.connectedAs)
        }

        // A toast appears only when getContentIfNotHandled returns non-null content.
        viewModel.messages.observe(this) { event ->
            event.getContentIfNotHandled()?.let { message ->
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }

        viewModel.navigation.observe(this) { event ->
            when (event.getContentIfNotHandled()) {
                StatusViewModel.NavigationTarget.Welcome -> {
                    startActivity(starterWelcome(this))
                    finish()
                }
                null -> Unit
            }
        }

        connectionService.status.observe(this) { isOnline ->
            binding.textGatewayStatus.setText(
                if (isOnline == true) {
                    getString(R.string.internet_connection_available)
                } else {
                    getString(R.string.internet_connection_unavailable)
                }
            )
        }
    }

    private fun showRenameDialog(currentValue: String) {
        val dialogBinding = DialogRenameDeviceBinding.inflate(layoutInflater)
        dialogBinding.editDeviceName.setText(currentValue)
        // Puts the cursor after the current name so typing appends to it.
        dialogBinding.editDeviceName.setSelection(currentValue.length)

        AlertDialog.Builder(this)
            .setTitle(R.string.rename_device)
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.save) { _, _ ->
                viewModel.renameDevice(dialogBinding.editDeviceName.text?.toString().orEmpty())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun showLanguageDialog() {
        // Both arrays drop their first entry so names and codes stay index-aligned. If the stored
        // language is not among the remaining codes, indexOf gives -1 and index 0 is preselected.
        val languageNames = resources.getStringArray(R.array.language_entries).drop(1).toTypedArray()
        val languageCodes = resources.getStringArray(R.array.language_values).drop(1).toTypedArray()
        val currentLanguage = SettingsHelper(this).language
        val currentIndex = languageCodes.indexOf(currentLanguage).takeIf { it >= 0 } ?: 0

        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.language)
            .setSingleChoiceItems(languageNames, currentIndex) { dialogInterface, which ->
                val selected = languageCodes[which]
                // Picking the language already in use only dismisses the dialog, with no recreate.
                if (selected != currentLanguage) {
                    LocaleHelper.setLocale(this, selected)
                    recreate()
                }
                dialogInterface.dismiss()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

        // Buttons exist only once show() has run, so this lookup must come after it. The safe call
        // skips colouring if no button is returned.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            ?.setTextColor(ContextCompat.getColor(this, android.R.color.white))
    }

    private fun renderConfigurationWarnings() {
        // Each failed check adds one line. For example, a disabled gateway plus a blank passphrase
        // gives two warning lines.
        val warnings = buildList {
            if (!gatewaySettings.enabled) {
                add(getString(R.string.status_warning_cloud_server_enabled))
            }
            if (!SettingsHelper(this@StatusActivity).autostart) {
                add(getString(R.string.status_warning_start_on_boot_enabled))
            }
            if (gatewaySettings.username.isNullOrBlank()) {
                add(getString(R.string.status_warning_username_set))
            }
            if (gatewaySettings.password.isNullOrBlank()) {
                add(getString(R.string.status_warning_password_set))
            }
            if (encryptionSettings.passphrase.isNullOrBlank()) {
                add(getString(R.string.status_warning_encryption_key_set))
            }
        }

        // With no warnings, the view is hidden and its text cleared, so no earlier warnings remain
        // on screen.
        if (warnings.isEmpty()) {
            binding.textConfigurationWarnings.visibility = View.GONE
            binding.textConfigurationWarnings.text = ""
            return
        }

        binding.textConfigurationWarnings.text = SpannableStringBuilder().apply {
            warnings.forEachIndexed { index, warning ->
                if (index > 0) {
                    // The newline goes only between entries, so the text has no trailing blank
                    // line.
                    append('\n')
                }
                append(warning)
            }
        }
        binding.textConfigurationWarnings.visibility = View.VISIBLE
    }

    private fun renderGatewayStatusToggle() {
        // Online here means the gateway is enabled in settings, not that a connection exists;
        // connectivity is shown separately by the ConnectionService observer.
        val isOnline = gatewaySettings.enabled
        val statusValue = getString(
            if (isOnline) R.string.gateway_status_online_upper else R.string.gateway_status_offline_upper
        )
        val actionText = if (isOnline) R.string.action_stop else R.string.action_start
        val onlineColor = ContextCompat.getColor(this, R.color.hexaflexa_secondary)
        val offlineColor = ContextCompat.getColor(this, R.color.hexaflexa_error)
        val actionColor = ContextCompat.getColor(this, R.color.hexaflexa_primary)

        val statusText = getString(R.string.gateway_status_value, statusValue)
        val spannable = SpannableStringBuilder(statusText)
        // The first occurrence of the status word inside the formatted string gets the colour and
        // bold spans. If the string does not contain it, indexOf returns -1 and the text is shown
        // unstyled.
        val valueStart = statusText.indexOf(statusValue)
        if (valueStart >= 0) {
            val valueEnd = valueStart + statusValue.length
            spannable.setSpan(
                ForegroundColorSpan(if (isOnline) onlineColor else offlineColor),
                valueStart,
                valueEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            spannable.setSpan(
                StyleSpan(Typeface.BOLD),
                valueStart,
                valueEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }

        binding.textGatewayOnlineStatus.text = spannable
        binding.buttonGatewayStatusToggle.text = getString(actionText)
        binding.buttonGatewayStatusToggle.setTextColor(actionColor)
        binding.buttonGatewayStatusToggle.strokeColor = ColorStateList.valueOf(actionColor)
    }

    private fun toggleGatewayOnlineStatus() {
        val nextEnabled = !gatewaySettings.enabled
        // The new value is saved before starting or stopping, so both re-renders below read the
        // updated setting.
        gatewaySettings.enabled = nextEnabled
        if (nextEnabled) {
            gatewayService.start(this)
        } else {
            gatewayService.stop(this)
        }
        renderGatewayStatusToggle()
        renderConfigurationWarnings()
    }

    private fun confirmAndDisconnect() {
        AlertDialog.Builder(this)
            .setTitle(R.string.disconnect)
            .setMessage(R.string.disconnect_confirmation_message)
            .setPositiveButton(R.string.disconnect) { _, _ ->
                if (gatewaySettings.enabled) {
                    gatewaySettings.enabled = false
                    gatewayService.stop(this)
                }
                viewModel.disconnect()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    companion object {
        fun starter(context: Context): Intent = Intent(context, StatusActivity::class.java)

        private fun starterWelcome(context: Context) = Intent(context, WelcomeActivity::class.java).apply {
            // Clears activities above an existing welcome instance in its task, and allows a new
            // task when started from this context.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }
}
