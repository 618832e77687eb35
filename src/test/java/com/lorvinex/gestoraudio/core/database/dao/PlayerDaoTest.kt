/*
 * Tests PlayerDao's schedule storage on a fresh in-memory Room database per test. It covers
 * replacing the schedule with its media, appending to it, marking media corrupted, and the
 * playable rows with their counts. The media and item helpers build both sides from the same id
 * and hash, so name, URL and local path agree between a schedule item and its media row.
 */
package com.lorvinex.gestoraudio.core.database.dao

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lorvinex.gestoraudio.core.database.GestorDatabase
import com.lorvinex.gestoraudio.core.database.entity.MediaEntity
import com.lorvinex.gestoraudio.core.database.entity.MediaStatus
import com.lorvinex.gestoraudio.core.database.entity.ScheduleItemEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerDaoTest {
    private lateinit var db: GestorDatabase
    private lateinit var dao: PlayerDao

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), GestorDatabase::class.java).build()
        dao = db.playerDao()
    }

    @After
    fun close() = db.close()

    private fun media(id: Long, hash: String) =
        MediaEntity(id, "M$id", hash, "https://cdn.test/$hash", "mp3", 180, "music", "/m/$hash.mp3", MediaStatus.READY)

    /**
     * order sets both position and orderIndex, and playable defaults to true.
     */
    private fun item(schedule: Long, mediaId: Long, hash: String, order: Int, playable: Boolean = true) =
        ScheduleItemEntity(
            scheduleId = schedule, mediaId = mediaId, position = order, startTimeOffset = 0, duration = 180,
            trackType = "music", orderIndex = order, sha256 = hash, playable = playable,
            name = "M$mediaId", localPath = "/m/$hash.mp3",
        )

    @Test
    fun replaceSwapsTheScheduleAndDropsMediaNoItemUses() = runBlocking {
        dao.replaceScheduleAtomically(listOf(item(1, 10, "a", 0), item(1, 11, "b", 1)), listOf(media(10, "a"), media(11, "b")))
        // The second replace brings schedule 2 with one item using media 11, while also listing
        // media 12.
        dao.replaceScheduleAtomically(listOf(item(2, 11, "b", 0)), listOf(media(11, "b"), media(12, "c")))
        assertEquals(1, dao.getScheduleCount())
        // One schedule row remains, and only hash b survives. Media 10 (no longer used) and media
        // 12 (listed but used by no item) are both dropped.
        assertEquals(listOf("b"), dao.getAllMedia().map { it.fileHash })
        dao.markMediaAsCorrupted(11)
        // single() also checks that exactly one media row is left before reading its corrupted
        // flag.
        assertTrue(dao.getAllMedia().single().isCorrupted)
    }

    @Test
    fun appendKeepsTheItemsAndMediaAlreadyThere() = runBlocking {
        dao.replaceScheduleAtomically(listOf(item(1, 10, "a", 0)), listOf(media(10, "a")))
        // Appending item b to schedule 1 leaves item a and its media in place, so getScheduleCount
        // reaches 2 and both hashes remain.
        dao.appendToSchedule(listOf(item(1, 11, "b", 1)), listOf(media(11, "b")))
        assertEquals(2, dao.getScheduleCount())
        assertEquals(listOf("a", "b"), dao.getAllMedia().map { it.fileHash })
    }

    @Test
    fun playableRowsFollowTheOrderAndLeaveBrokenItemsOut() = runBlocking {
        // Orders are given as 2, 0, 1 on purpose. The playable rows must come back as b then a,
        // and c, marked not playable, must be left out yet counted as broken.
        dao.replaceScheduleAtomically(
            listOf(item(1, 10, "a", 2), item(1, 11, "b", 0), item(1, 12, "c", 1, playable = false)),
            listOf(media(10, "a"), media(11, "b"), media(12, "c")),
        )
        val rows = dao.observePlayable().first()
        assertEquals(listOf(11L, 10L), rows.map { it.mediaId })
        assertEquals(listOf("music", "music"), rows.map { it.type })
        assertEquals(180, rows[0].durationSec)
        assertEquals("/m/b.mp3", rows[0].localPath)
        // A positive scheduleItemId shows each row carries the item's generated id rather than
        // zero.
        assertTrue(rows.all { it.scheduleItemId > 0 })
        assertEquals(2, dao.getPlayableCount())
        assertEquals(1, dao.getBrokenCount())
    }
}
