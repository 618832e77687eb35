/*
 * Tests the playlist screen against the server's player record: switching to Tarde Animada for
 * today or for always, and saving an automatic rotation. The player getter reads the server record
 * on each access, so polling sees changes as they land. A today-only switch leaves a local
 * override that names the previous playlist, while a switch for always leaves none.
 */
package com.lorvinex.gestoraudio.ui.playlists

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.onNodeWithText
import com.lorvinex.gestoraudio.core.notify.NotifyStore
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistsScreenTest {
    @get:Rule val rig = UiRig()
    private val player get() = rig.server.player(UiRig.PLAYER)

    private fun openPlaylists() {
        rig.enroll()
        rig.click("PLAYLISTS")
        rig.await("Tarde Animada")
    }

    private fun useTardeAnimada(button: String) {
        rig.click("Tarde Animada")
        rig.click(button)
        // Tarde Animada has id 11 on the server; the test waits up to 10 s for the new selection
        // to arrive.
        rig.runUntil(10_000) { player.selection.playlistId == 11L }
        rig.await("Pronto. A nova playlist começa na próxima música.")
    }

    @Test
    fun listsPlaylistsAndChangesForTodayOnly() {
        openPlaylists()
        listOf("Padaria Manhã", "4 faixas", "Tarde Animada", "Natal", "Sem músicas prontas")
            .forEach { rig.compose.onNodeWithText(it, substring = true).assertExists() }
        // Padaria Manhã, id 10, is the playlist in use before this switch.
        useTardeAnimada("Usar Tarde Animada hoje")
        // Tomorrow the playlist of before comes back.
        assertEquals(10L, NotifyStore(rig.app).playlistOverride()?.previousPlaylistId)
    }

    @Test
    fun changesThePlaylistForAlways() {
        openPlaylists()
        rig.click("Sempre")
        useTardeAnimada("Usar Tarde Animada sempre")
        assertNull(NotifyStore(rig.app).playlistOverride())
    }

    @Test
    fun savesARotation() {
        openPlaylists()
        // The switch works once the saved rule has been read from the server.
        rig.runUntil(10_000) { rig.compose.onAllNodes(hasText("Troca automática") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        rig.click("Troca automática")
        rig.click("2 horas")
        rig.click("Padaria Manhã")
        rig.click("Tarde Animada")
        // The button counts the chosen playlists, two here.
        rig.click("Salvar rodízio (2 playlists)")
        rig.runUntil(10_000) { player.rotationEnabled }
        // The order follows the taps, Padaria Manhã (10) then Tarde Animada (11), and the 2 horas
        // option is stored as 2h.
        assertEquals(listOf(10L, 11L), player.rotationPlaylists)
        assertEquals("2h", player.rotationInterval)
        rig.await("Pronto. A playlist vai trocar sozinha.")
    }
}
