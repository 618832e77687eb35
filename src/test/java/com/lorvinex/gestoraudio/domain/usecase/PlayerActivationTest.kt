/*
 * Checks the three ways this device becomes an authenticated player through ServerRig: a player
 * code, a client code after an account login, and a free trial started from the account. Each test
 * compares what the app stored locally in AuthManager and SettingsStore with what the server
 * recorded, so a binding that only one side kept fails.
 */
package com.lorvinex.gestoraudio.domain.usecase

import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerActivationTest {
    @get:Rule val rig = ServerRig()

    @Test
    fun aCodeBindsThePlayerToThisDevice() {
        assertTrue(rig.activate("482913").isSuccess)
        assertTrue(rig.auth.isAuthenticated())
        assertEquals("GA7K9QX2MP", rig.auth.getPlayerCode())
        assertEquals("Padaria Estrela", rig.settings.clientName)
        // The server's player record must hold the same device UUID that AuthManager reports; this
        // is what ties the player to this device.
        assertEquals(rig.auth.getDeviceUUID(), rig.server.player("GA7K9QX2MP").deviceUuid)
    }

    @Test
    fun theAccountActivatesAFreePlayerOfItsClient() {
        assertTrue(rig.login().isSuccess)
        // The client code is tried after login, and the player the app ends up with is the one the
        // server hands out, not the code typed.
        assertTrue(rig.activate("AB7K9XQ2").isSuccess)
        // The client code hands out the player waiting for activation.
        assertEquals("GAP6DM3YKC", rig.auth.getPlayerCode())
        assertEquals(rig.auth.getDeviceUUID(), rig.server.player("GAP6DM3YKC").deviceUuid)
    }

    @Test
    fun theFreeTrialActivatesATrialPlayer() = runBlocking {
        rig.login()
        assertTrue(rig.players().startFreeTrial("Android").isSuccess)
        assertTrue(rig.auth.isAuthenticated())
        // A trial end time in the future shows the trial was applied locally, and the server flag
        // below shows the client's trial is no longer available.
        assertTrue(rig.settings.trialEndsAtMs.value > System.currentTimeMillis())
        assertFalse(rig.server.locked { clients.getValue(1).trialAvailable })
    }
}
