package me.melvinor.smsgateway.modules.orchestrator

import android.content.Context
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings

/**
 * Starts and stops the enabled modules; the cloud gateway is the only one.
 */
class OrchestratorService(
    private val gatewayService: GatewayService,
    private val gatewaySettings: GatewaySettings,
) {
    /**
     * With force, a gateway that already runs is stopped first so it restarts.
     */
    fun start(context: Context, force: Boolean) {
        if (!gatewaySettings.enabled) {
            return
        }
        if (force && gatewayService.isRunning) {
            gatewayService.stop(context)
        }
        gatewayService.start(context)
    }

    fun stop(context: Context) {
        gatewayService.stop(context)
    }
}
