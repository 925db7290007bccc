package me.melvinor.smsgateway

import standin.AndroidKeyStoreStandIn
import standin.StandIns

/**
 * The host's side, which Robolectric uses as the application: the phone's keystore and the
 * servers are stand-ins here (stubs/), installed before the app starts.
 */
class TestApp : App() {
    override fun onCreate() {
        AndroidKeyStoreStandIn.install()
        StandIns.start()
        super.onCreate()
    }
}
