/*
 * Drives the app through UiRig to check the notices around opening time on a Monday. Shortly
 * before opening, the app posts a greeting and an offer whose action buttons name other playlists.
 * Sending the first action's intent must switch the server-side selection to playlist 11 and clear
 * the offer. The first tick of the next day must switch the selection back to 10. Notifications
 * are read by title from Robolectric's shadow NotificationManager.
 */
package com.lorvinex.gestoraudio.core.notify

import android.app.Notification
import android.app.NotificationManager
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.lorvinex.gestoraudio.core.schedule", "com.lorvinex.gestoraudio.core.notify"])
class StoreOpeningNoticeTest {
    @get:Rule val rig = UiRig()

    private fun notices() = shadowOf(rig.app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * Returns the first posted notification whose title equals this text, or null; the safe call
     * covers notifications without a title.
     */
    private fun titled(title: String) = notices().firstOrNull { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }
    private fun selectedPlaylist() = rig.server.player(UiRig.PLAYER).selection.playlistId

    @Test
    fun atOpeningItOffersOtherPlaylistsAndAButtonSelectsOneForTodayOnly() {
        // The clock starts twenty seconds before 07:00, and the offer is awaited for up to 30 s in
        // 500 ms steps, so opening time is crossed during the wait.
        rig.setClock("2030-01-07T06:59:40")
        rig.enroll()
        rig.click("PLAYLISTS")
        rig.await("Tarde Animada")

        rig.runUntil(30_000, stepMs = 500) { titled(OFFER) != null }
        titled("Bom dia, vamos começar a programação?")!!
        val offer = titled(OFFER)!!
        assertEquals(listOf("Tarde Animada", "Tarde Acústica"), offer.actions.map { it.title.toString() })

        // Action 0 is "Tarde Animada", which the wait below expects to be playlist 11.
        offer.actions[0].actionIntent.send()
        rig.runUntil { selectedPlaylist() == 11L }
        rig.runUntil { titled(OFFER) == null }

        // The next day's first tick gives back the playlist of before.
        rig.setClock("2030-01-08T06:00")
        rig.runUntil(30_000, stepMs = 500) { selectedPlaylist() == 10L }
    }

    private companion object {
        /**
         * The offer's exact title, matched by titled().
         */
        const val OFFER = "Deseja escutar outra playlist hoje?"
    }
}
