/*
 * Loads the day's schedule into the player and pauses it. The test then checks that Programação
 * lists the opening hours, the playlist and every planned item. Last, it checks that tapping a
 * song row seeks the player to exactly that item and resumes playback.
 */
package com.lorvinex.gestoraudio.ui.schedule

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.media3.common.Player
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.lorvinex.gestoraudio.core.schedule"])
class ScheduleScreenTest {
    @get:Rule val rig = UiRig()
    private val exo get() = rig.player!!.get().player

    /** Within the seed's opening hours (Mon–Sat 07:00–22:00), whenever the test runs. */
    @Before fun open() = rig.setClock("2030-01-07T10:00")

    /** The sequence's row showing [title], scrolled into view. */
    private fun row(title: String): SemanticsNodeInteraction {
        // performScrollToNode fails when no child matches, so each call to row also asserts that
        // the row exists.
        rig.compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
        // Requiring a click action skips plain text nodes that carry the same title.
        return rig.compose.onNode(hasText(title) and hasClickAction())
    }

    private fun title(index: Int) = exo.getMediaItemAt(index).mediaMetadata.title.toString()

    @Test
    fun listsTheDayAndPlaysTheChosenRowNow() {
        rig.enroll()
        val planned = rig.server.state.scheduleItems(rig.server.player(UiRig.PLAYER), "")
        rig.runUntil(60_000) { rig.startPlayerIfAsked(); rig.player != null && exo.mediaItemCount == planned.size }
        rig.runUntil { exo.isPlaying }
        // Paused, the player stays on its item while the screens are driven (the stand-in's tones are short).
        rig.click("Pausar")
        rig.click("Programação")
        rig.await("NO AR")
        rig.compose.onNodeWithText("07:00 – 22:00").assertExists()
        rig.compose.onNodeWithText("Padaria Manhã").assertExists()
        // Each planned item must be reachable in the list.
        planned.forEach { row(it.name) }

        val n = exo.mediaItemCount
        // Picks the next song after the current item, wrapping around. With 6 items and the
        // current one at 4, indexes 5, 0, 1, 2 and 3 are tried in that order, and first throws
        // when no other item is a song.
        val target = (1 until n).map { (exo.currentMediaItemIndex + it) % n }
            .first { exo.getMediaItemAt(it).mediaMetadata.artist == "MUSIC" }
        val seeks = mutableListOf<Int>()
        exo.addListener(object : Player.Listener {
            override fun onPositionDiscontinuity(old: Player.PositionInfo, new: Player.PositionInfo, reason: Int) {
                // Only seeks are recorded, so the player moving on by itself does not count.
                if (reason == Player.DISCONTINUITY_REASON_SEEK) seeks += new.mediaItemIndex
            }
        })
        row(title(target)).performClick()
        rig.runUntil { seeks.isNotEmpty() }
        // Exactly one seek happened, to the tapped row's item.
        assertEquals(listOf(target), seeks)
        // Choosing a song also lifts the pause.
        assertTrue(exo.playWhenReady)
    }
}
