/*
 * Checks the insertion code against the ServerRig server after activating the player. The
 * repository and the remote are wired by hand through InsertionModule's provider functions.
 */
package com.lorvinex.gestoraudio.core.insertion

import com.lorvinex.gestoraudio.core.di.InsertionModule
import com.lorvinex.gestoraudio.core.storage.AudioStorageManager
import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InsertionRepositoryTest {
    @get:Rule val rig = ServerRig()

    @Test
    fun refreshListsTheOnDemandInsertions() = runBlocking {
        rig.activate()
        val files = InsertionModule.provideInsertionFiles(AudioStorageManager(rig.context), rig.db.playerDao(), rig.api)
        val repo = InsertionModule.provideInsertionRepository(InsertionModule.provideInsertionRemote(rig.api), files, rig.auth, rig.context)
        repo.refresh()
        // fromCache and offline are both false, so the list came from a live server call.
        assertEquals(ListStatus.Ready(fromCache = false, offline = false), repo.state.value.status)
        assertEquals(listOf(2001L, 2002L, 2003L, 2004L), repo.state.value.rows.map { it.item.id })
        // Nothing is stored locally after activation, so the first insertion needs a download.
        assertEquals(FileAvailability.NEEDS_DOWNLOAD, repo.state.value.rows[0].availability)
    }

    @Test
    fun authorizeReturnsTheInsertionToPlay() = runBlocking {
        rig.activate()
        // The cast to Ok fails the test with a ClassCastException on any other RemoteResult.
        val item = (InsertionModule.provideInsertionRemote(rig.api).authorize(2002) as RemoteResult.Ok).value
        assertEquals("Promoção do pão de queijo", item.name)
        // The normalized hash the server reports for the item must equal the rig server's sha256
        // for media 2002.
        assertEquals(rig.server.media(2002).sha256, item.normalizedHash())
    }
}
