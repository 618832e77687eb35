/*
 * Exercises LogDao against a fresh in-memory Room database per test. It covers which logs are
 * pending for a player, deleting other players' logs, pruning synced logs and clearing the table.
 * count reads the player_logs total with raw SQL, so it counts every row whatever the DAO queries
 * filter.
 */
package com.lorvinex.gestoraudio.core.database.dao

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.lorvinex.gestoraudio.core.database.GestorDatabase
import com.lorvinex.gestoraudio.core.database.entity.LogEntity
import com.lorvinex.gestoraudio.core.database.entity.MediaEntity
import com.lorvinex.gestoraudio.core.database.entity.MediaStatus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogDaoTest {
    private lateinit var db: GestorDatabase
    private lateinit var dao: LogDao

    @Before
    fun open() {
        // allowMainThreadQueries lets the raw query in count and the execSQL call run on the test
        // thread.
        db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), GestorDatabase::class.java)
            .allowMainThreadQueries().build()
        dao = db.logDao()
    }

    @After
    fun close() = db.close()

    private fun log(uuid: String?, at: Long, synced: Boolean = false) =
        LogEntity(event = "play", mediaId = null, message = "m", createdAt = at, playerUuid = uuid, synced = synced)

    private fun count(): Int = db.query("SELECT COUNT(*) FROM player_logs", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun pendingAreTheCurrentPlayersOldestFiftyAndOtherPlayersGo() = runBlocking {
        (60 downTo 1).forEach { dao.insertLog(log("p1", it.toLong())) }
        dao.insertLog(log("p2", 0))
        dao.insertLog(log(null, 0))
        assertEquals((1L..50L).toList(), dao.getPendingLogs("p1").map { it.createdAt })
        dao.deleteLogsOfOtherPlayers("p1")
        // The p2 row goes; the NULL-uuid row matches neither side and stays.
        assertEquals(61, count())
        // Deleting the fifty pending p1 rows leaves 61 - 50 = 11: the ten p1 rows with createdAt
        // 51..60 plus the NULL-uuid row.
        dao.deleteLogs(dao.getPendingLogs("p1").map { it.id })
        assertEquals(11, count())
    }

    @Test
    fun pruneKeepsTheLatestThousandSyncedAndClearAllLeavesMediaAlone() = runBlocking {
        dao.insertLog(log("p1", 0))
        // The recursive CTE inserts 1005 synced p1 rows, with timestamps 1 to 1005, in one
        // statement that bypasses the DAO. Together with the unsynced row, the table holds 1006.
        db.openHelper.writableDatabase.execSQL(
            "WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n WHERE x < 1005) " +
                "INSERT INTO player_logs (event, message, status, timestamp, playerUuid, synced) " +
                "SELECT 'play', 'm', 'info', x, 'p1', 1 FROM n",
        )
        dao.prune()
        // 1001 is the unsynced row plus the thousand latest synced rows, so prune removed the five
        // oldest synced ones.
        assertEquals(1001, count())
        // A media row is added so the next steps show clearAll emptying player_logs while the
        // media table keeps its row.
        db.playerDao().upsertMedia(listOf(MediaEntity(1, "M", "a", "u", "mp3", 1, "music", null, MediaStatus.READY)))
        dao.clearAll()
        assertEquals(0, count())
        assertEquals(1, db.playerDao().getAllMedia().size)
    }
}
