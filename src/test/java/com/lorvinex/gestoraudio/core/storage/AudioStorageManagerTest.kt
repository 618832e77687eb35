/*
 * Checks AudioStorageManager.deleteOrphans on real files in the Robolectric app context. Media
 * files whose paths are not in the kept set are deleted. A file in the insertions directory
 * survives even an empty kept set.
 */
package com.lorvinex.gestoraudio.core.storage

import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudioStorageManagerTest {

    @Test
    fun deleteOrphansClearsOnlyUnkeptMediaAndNeverInsertions() = runBlocking {
        val storage = AudioStorageManager(ApplicationProvider.getApplicationContext())
        val kept = storage.mediaFile("AA", "mp3").apply { writeText("x") }
        val orphan = storage.mediaFile("bb", "mp3").apply { writeText("x") }
        val ad = File(storage.insertionsDir(), "cc.mp3").apply { writeText("x") }
        // Kept entries are compared as the File.path strings that mediaFile produced.
        storage.deleteOrphans(setOf(kept.path))
        assertTrue(storage.exists(kept.path))
        assertFalse(orphan.exists())
        // An empty kept set removes every media file but still leaves insertions alone.
        storage.deleteOrphans(emptySet())
        assertFalse(kept.exists())
        assertTrue(ad.exists())
    }
}
