/*
 * Sets up dependency injection for the whole process: appModule says how each service and settings
 * class is built, and App starts Koin with it when the application is created. Classes then obtain
 * instances through inject() or get(), which look up each constructor argument by its type. Every
 * type a constructor asks for must therefore be declared in this module. Singles are built on
 * first request, not at startup, and androidContext() hands them the application context.
 */
package me.melvinor.smsgateway

import android.app.Application
import me.melvinor.smsgateway.helpers.SettingsHelper
import me.melvinor.smsgateway.modules.connection.ConnectionService
import me.melvinor.smsgateway.modules.encryption.EncryptionSettings
import me.melvinor.smsgateway.modules.gateway.GatewayService
import me.melvinor.smsgateway.modules.gateway.GatewaySettings
import me.melvinor.smsgateway.modules.localserver.LocalServerSettings
import me.melvinor.smsgateway.modules.logs.LogsService
import me.melvinor.smsgateway.modules.messages.MessagesSettings
import me.melvinor.smsgateway.modules.orchestrator.OrchestratorService
import me.melvinor.smsgateway.service.CalendoApiService
import me.melvinor.smsgateway.service.KeycloakTokenManager
import me.melvinor.smsgateway.service.RegistrationService
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

/**
 * Every injected class, each created once.
 */
val appModule = module {
    single { KeycloakTokenManager(androidContext()) }
    // One HTTP client with default settings, shared by every class that asks for an OkHttpClient.
    single { OkHttpClient.Builder().build() }
    single { LogsService(androidContext()) }
    single { CalendoApiService(get(), get()) }
    single { GatewaySettings(androidContext()) }
    single { EncryptionSettings(androidContext()) }
    single { LocalServerSettings(androidContext()) }
    single { MessagesSettings(androidContext()) }
    single { SettingsHelper(androidContext()) }
    single { GatewayService(get(), get(), get()) }
    single { OrchestratorService(get(), get()) }
    single { ConnectionService(androidContext()) }
    // Each get() fills the next constructor parameter by its type from this module; a type missing
    // here fails when RegistrationService is first requested, not at startup.
    single { RegistrationService(get(), get(), get(), get(), get(), get(), get(), get(), get(), get()) }
}

/**
 * Open so that tests can subclass it and install test-only things before super.onCreate().
 */
open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@App)
            modules(appModule)
        }
    }
}
