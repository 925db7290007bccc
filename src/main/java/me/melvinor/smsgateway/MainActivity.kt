/*
 * Shows and edits the cloud gateway settings. The switches write straight to the settings objects,
 * the start button drives the orchestrator, and the connection line follows the ConnectionService
 * LiveData. onCreate builds the view and wires the listeners once. onResume reloads every shown
 * value from the settings, so changes made elsewhere appear when the screen returns. After each
 * click the start button is reset to GatewayService.isRunning, so it reflects the job and not the
 * user's wish.
 */
package me.melvinor.smsgateway

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import me.melvinor.smsgateway.databinding.FragmentHomeBinding
import me.melvinor.smsgateway.helpers.LocaleHelper
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.connection.ConnectionService
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.localserver.LocalServerSettings
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import me.melvinor.smsgateway.service.KeycloakTokenManager
import org.koin.android.ext.android.inject

/**
 * The advanced settings screen; the home screen (tab 0) is the only tab this app has.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var binding: FragmentHomeBinding
    /**
     * Resolved lazily on first read, which comes after App has started Koin.
     */
    private val settingsHelper: SettingsHelper by inject()
    private val gatewaySettings: GatewaySettings by inject()
    private val localServerSettings: LocalServerSettings by inject()
    private val gatewayService: GatewayService by inject()
    private val orchestratorService: OrchestratorService by inject()
    private val connectionService: ConnectionService by inject()
    private val tokenManager: KeycloakTokenManager by inject()

    /**
     * The locale wrap has to happen here, before any resource is read, so strings load in the
     * stored language.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FragmentHomeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This app has no local server, so its card stays hidden.
        binding.cardLocalServer.visibility = View.GONE
        binding.textRemoteAddress.text = BuildConfig.GATEWAY_API_URL

        // Listeners are set before onResume assigns the stored values, so those assignments can
        // fire them and write the same values back.
        binding.switchAutostart.setOnCheckedChangeListener { _, isChecked ->
            settingsHelper.setAutostart(isChecked)
        }
        binding.switchUseRemoteServer.setOnCheckedChangeListener { _, isChecked ->
            gatewaySettings.enabled = isChecked
        }
        binding.switchUseLocalServer.setOnCheckedChangeListener { _, isChecked ->
            localServerSettings.enabled = isChecked
        }
        binding.buttonStart.setOnClickListener {
            // A checkable button has already flipped when the click arrives, so isChecked is the
            // state the user asked for.
            if (binding.buttonStart.isChecked) {
                orchestratorService.start(this, force = false)
            } else {
                orchestratorService.stop(this)
            }
            // The gateway starts only when enabled, so the button shows what actually runs.
            binding.buttonStart.isChecked = gatewayService.isRunning
        }

        // Bound to this activity's lifecycle; the value is a nullable Boolean, so null and false
        // both show the unavailable text.
        connectionService.status.observe(this) { isOnline ->
            binding.textConnectionStatus.setText(
                if (isOnline == true) {
                    R.string.internet_connection_available
                } else {
                    R.string.internet_connection_unavailable
                }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Settings may have changed on another screen, e.g. after a registration.
        binding.switchAutostart.isChecked = settingsHelper.autostart
        binding.switchUseRemoteServer.isChecked = gatewaySettings.enabled
        binding.switchUseLocalServer.isChecked = localServerSettings.enabled
        binding.buttonStart.isChecked = gatewayService.isRunning

        val notRegistered = getString(R.string.not_registered)
        // A missing value shows the not-registered text; the device id exists only when both the
        // stored id and token are present.
        binding.textRemoteUsername.text = gatewaySettings.username ?: notRegistered
        binding.textRemotePassword.text = gatewaySettings.password ?: notRegistered
        binding.textRemoteDeviceId.text = gatewaySettings.registrationInfo?.id ?: notRegistered
        // Visible only while the token manager reports an authenticated session.
        binding.textManagedByCalendo.visibility =
            if (tokenManager.hasAuthenticatedSession()) View.VISIBLE else View.GONE
    }

    companion object {
        private const val EXTRA_TAB = "tab"

        /**
         * Builds an Intent for this screen that carries the tab number under EXTRA_TAB.
         */
        fun starter(context: Context, tab: Int): Intent =
            Intent(context, MainActivity::class.java).putExtra(EXTRA_TAB, tab)
    }
}
