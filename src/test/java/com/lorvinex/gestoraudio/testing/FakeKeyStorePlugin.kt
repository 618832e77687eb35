package com.lorvinex.gestoraudio.testing

import com.lorvinex.gestoraudio.core.security.FakeAndroidKeyStore
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric has no AndroidKeyStore, and the real application opens AuthManager's encrypted
 * preferences while it is created; this installs the software key store before that, for every test.
 */
class FakeKeyStorePlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = FakeAndroidKeyStore.install()
}
