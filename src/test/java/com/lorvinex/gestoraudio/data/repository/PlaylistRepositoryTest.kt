/*
 * Checks the playlist repository against the rig's server. refresh loads the four-playlist catalog
 * and the confirmed selection into the snapshot. select waits for the server to confirm, after
 * which both the snapshot and the server's own player record show the new playlist.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.playlist.RefreshResult
import com.lorvinex.gestoraudio.core.playlist.SelectResult
import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistRepositoryTest {
    @get:Rule val rig = ServerRig()

    @Test
    fun refreshSavesTheCatalogAndTheServersSelection() = runBlocking {
        rig.activate()
        val repo = rig.playlists
        assertEquals(RefreshResult.Success, repo.refresh())
        assertEquals(listOf(10L, 11L, 12L, 13L), repo.snapshot.value.catalog.map { it.id })
        assertEquals(10L, repo.snapshot.value.confirmed?.playlistId)
    }

    @Test
    fun selectIsConfirmedByTheServer() = runBlocking {
        rig.activate()
        // refresh runs first, so the snapshot already holds the catalog and the confirmed playlist
        // 10.
        val repo = rig.playlists.apply { refresh() }
        // The cast fails the test for any result other than Confirmed, including Pending.
        val result = repo.select(11) as SelectResult.Confirmed
        assertEquals(11L, result.selection.playlistId)
        assertEquals(11L, repo.snapshot.value.confirmed?.playlistId)
        assertEquals(11L, rig.server.player(ServerRig.PLAYER).selection.playlistId)
    }
}
