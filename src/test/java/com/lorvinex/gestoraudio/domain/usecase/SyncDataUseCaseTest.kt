/*
 * Drives SyncDataUseCase and SyncWorker end to end through AppRig, with the default player
 * activated in setUp and the rig closed in tearDown. Each test runs one or two syncs and then
 * checks three places together. These are the playable rows in the player DAO, the files those
 * rows point at (hashed against the server's sha256), and the settings, SyncState and completion
 * reports the sync left behind. The cases cover a first sync, an unchanged resync, a playlist
 * switch made on the server, a corrupted file and a stopped server.
 */
package com.lorvinex.gestoraudio.domain.usecase

import com.lorvinex.gestoraudio.core.playlist.SelectResult
import com.lorvinex.gestoraudio.core.sync.SyncState
import com.lorvinex.gestoraudio.stub.sha256Hex
import com.lorvinex.gestoraudio.testing.AppRig
import com.lorvinex.gestoraudio.workers.SyncWorker
import androidx.work.WorkInfo
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncDataUseCaseTest {
    private lateinit var rig: AppRig
    private val code = "GA7K9QX2MP"

    @Before
    fun setUp() {
        rig = AppRig()
        rig.activate(code)
    }

    @After
    fun tearDown() = rig.close()

    /**
     * observePlayable is a Flow; first() takes its current value, and runBlocking lets the
     * non-suspending test use it too.
     */
    private fun playable() = runBlocking { rig.playerDao.observePlayable().first() }

    /** Every playable row points at a file whose bytes are the server's for that media. */
    private fun assertFilesMatchTheServer() = playable().forEach {
        // Reads each whole file into memory to hash it, then compares the hex digest with the
        // server's for that media id.
        assertEquals(rig.server.media(it.mediaId).sha256, sha256Hex(File(it.localPath).readBytes()))
    }

    @Test
    fun firstSyncDownloadsCheckedFilesAndStoresThePlayableSchedule() {
        // Running through the worker also covers the workerFactory wiring; SUCCEEDED means it
        // finished without asking for a retry.
        assertEquals(WorkInfo.State.SUCCEEDED, rig.runWorker<SyncWorker>())

        // Playlist 10: tracks 1001-1004, an insertion after every third.
        assertEquals(listOf(1001L, 1002L, 1003L, 2001L, 1004L), playable().map { it.mediaId })
        assertFilesMatchTheServer()
        assertEquals(rig.server.player(code).scheduleVersion, rig.settings.scheduleVersion)
        // The count 5 matches the five playable rows asserted above.
        assertEquals(SyncState.Success(5, rig.settings.scheduleId), rig.syncState.state.value)
        assertEquals("success", rig.server.syncCompletes().single().get("status").asString)
        // The config is applied: names, the loaded playlist, opening hours, the volume settings.
        assertEquals("Padaria Manhã", rig.settings.playlistName)
        assertEquals(10L, rig.settings.loadedPlaylistId)
        assertTrue(rig.settings.operatingHours()!!.enabled)
        assertEquals(80, rig.audioVolume.config.value.musicVolume)
    }

    @Test
    fun secondSyncWithNothingChangedIsUpToDate() = runBlocking {
        // syncData() builds a fresh use case and the second pair of parentheses invokes it;
        // getOrThrow fails the test right here if the first sync fails.
        rig.syncData()().getOrThrow()
        val stamps = playable().map { File(it.localPath).lastModified() }

        rig.syncData()().getOrThrow()

        assertEquals(SyncState.Success(0, rig.settings.scheduleId), rig.syncState.state.value)
        // Unchanged modification times show the second sync rewrote no file, and the single
        // completion report below shows it sent none of its own.
        assertEquals(stamps, playable().map { File(it.localPath).lastModified() })
        assertEquals(1, rig.server.syncCompletes().size)
    }

    @Test
    fun aPlaylistSelectedOnTheServerIsWhatTheNextSyncStores() = runBlocking {
        rig.syncData()().getOrThrow()
        val oldFiles = playable().map { File(it.localPath) }
        // refresh runs before select, so select(11) acts on the server's current playlist list.
        rig.playlists.refresh()
        assertTrue(rig.playlists.select(11) is SelectResult.Confirmed)

        rig.syncData()().getOrThrow()

        assertEquals(listOf(1005L, 1006L, 1007L, 2001L), playable().map { it.mediaId })
        assertFilesMatchTheServer()
        assertEquals(11L, rig.settings.loadedPlaylistId)
        // Files of the old playlist that the new one doesn't use are gone.
        assertFalse(oldFiles.first().exists())
    }

    @Test
    fun aFileWhoseHashDoesNotMatchIsNotPublished() = runBlocking {
        rig.server.corruptMedia(1002)

        // One bad hash fails the whole sync, yet rows with good files are still stored: 1002 is
        // missing and counted as broken, while the other four stay playable.
        assertTrue(rig.syncData()().isFailure)

        assertEquals(listOf(1001L, 1003L, 2001L, 1004L), playable().map { it.mediaId })
        assertEquals(1, rig.playerDao.getBrokenCount())
        assertTrue(rig.syncState.state.value is SyncState.Failed)
        // The completion report is still sent, with files_failed set to 1.
        assertEquals(1, rig.server.syncCompletes().single().get("files_failed").asInt)
        // No version: the next sync asks for the schedule again.
        assertEquals(0, rig.settings.scheduleVersion)
    }

    @Test
    fun noNetworkEndsOffline() = runBlocking {
        // With the server stopped, calls fail to connect, and the use case reports that as Offline
        // rather than Failed.
        rig.server.stop()

        assertTrue(rig.syncData()().isFailure)

        assertEquals(SyncState.Offline, rig.syncState.state.value)
    }
}
