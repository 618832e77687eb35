/*
 * Tests the player preferences repository against the rig's server for an activated player. Each
 * change is checked, where possible, in three places: the returned result, the local settings or a
 * reload, and the player record on the server. Casts to the Saved or Success variant fail the test
 * if the repository returns any other outcome.
 */
package com.lorvinex.gestoraudio.data.repository

import com.lorvinex.gestoraudio.core.prefs.InsertionChoice
import com.lorvinex.gestoraudio.core.prefs.InsertionLevel
import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesRepositoryTest {
    @get:Rule val rig = ServerRig()
    private lateinit var prefs: PreferencesRepository
    /**
     * A getter, so each read fetches the server's current record for the player rather than one
     * taken at setup.
     */
    private val player get() = rig.server.player(ServerRig.PLAYER)

    @Before
    fun setUp() {
        // Every test needs an activated player, and prefs is taken from the rig only after
        // activation.
        rig.activate()
        prefs = rig.preferences
    }

    @Test
    fun rotationIsSwitchedOnWithItsPlaylists() = runBlocking {
        // "2h" is passed through as is and must come back unchanged from loadRotation.
        val saved = prefs.setRotation(true, "2h", listOf(10, 11)) as RotationSet.Saved
        assertTrue(saved.state.enabled)
        assertEquals(listOf(10L, 11L), saved.state.playlistIds)
        assertTrue(player.rotationEnabled)
        assertEquals("2h", (prefs.loadRotation() as RotationLoad.Success).state.interval)
    }

    @Test
    fun insertionIntervalIsConfirmedByTheServer() = runBlocking {
        // Confirmed means the server accepted the change; the local insertion interval flow then
        // holds 5.
        assertEquals(PrefResult.Confirmed, prefs.setInterval(5))
        assertEquals(5, rig.settings.insertionInterval.value)
        assertEquals(5, player.interval)
    }

    @Test
    fun tracksAreListedAndSwitchedOff() = runBlocking {
        val list = (prefs.loadTracks() as TracksLoad.Success).list
        assertEquals(listOf(1001L, 1002L, 1003L, 1004L), list.tracks.map { it.id })
        // The saved list marks only 1002 as disabled, and the server holds the same set.
        assertEquals(setOf(1002L), (prefs.saveTracks(setOf(1002L)) as TracksSave.Saved).list.disabled)
        assertEquals(setOf(1002L), player.disabledTracks)
    }

    @Test
    fun insertionsAreListedAndChanged() = runBlocking {
        val list = (prefs.loadInsertions() as InsertionsLoad.Success).list
        assertEquals(listOf(2001L, 2002L, 2003L, 2004L), list.items.map { it.id })
        // Adding the pair replaces the choice for 2001 in the map and keeps all the others.
        val off = list.choices + (2001L to InsertionChoice(false, InsertionLevel.LOW))
        val saved = (prefs.saveInsertions(off) as InsertionsSave.Saved).list
        assertEquals(InsertionChoice(false, InsertionLevel.LOW), saved.choices[2001L])
        assertFalse(player.choices.getValue(2001L).enabled)
    }
}
