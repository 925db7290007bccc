/*
 * Listens for the boot broadcast and hands off to the orchestrator, which itself starts the
 * gateway only when it is enabled.
 */
package me.melvinor.smsgateway.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Starts the services after the phone boots, when autostart is on.
 */
class BootReceiver : BroadcastReceiver(), KoinComponent {
    private val orchestratorService: OrchestratorService by inject()

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) {
            return
        }
        if (!SettingsHelper(context).autostart) {
            return
        }
        // The application context is passed because the receiver's context is valid only during
        // onReceive.
        orchestratorService.start(context.applicationContext, force = false)
    }
}
