/*
 * Checks that polling the notification feed posts each server notification once and moves the
 * stored feed cursor forward. A NotifyCoordinator is built from the rig's api, settings, auth,
 * playlists and logger, plus a NotifyStore and an AppNotifier on the rig context. The test polls
 * three times around one added notification, then reads the posted titles from Robolectric's
 * shadow NotificationManager.
 */
package com.lorvinex.gestoraudio.core.notify

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.lorvinex.gestoraudio.testing.ServerRig
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsFeedTest {
    @get:Rule val rig = ServerRig()

    @Test
    fun theFeedIsShownOnceAndTheCursorMovesOn() = runBlocking {
        rig.activate()
        val store = NotifyStore(rig.context)
        val coordinator = NotifyCoordinator(
            rig.api, AppNotifier(rig.context), store, rig.settings, rig.auth,
            rig.playlists, rig.logger,
        )
        // The first poll picks up what the activated rig already holds; the expected titles show
        // one such item, "Anúncio no ar".
        coordinator.pollFeed()
        val later = rig.server.addNotification("ad_live", "Nova vinheta", "A vinheta nova já está tocando.")
        coordinator.pollFeed()
        // A poll with nothing new must not post "Nova vinheta" again, since a duplicate would add
        // a third title to the sorted list below.
        coordinator.pollFeed()
        val shown = shadowOf(rig.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(listOf("Anúncio no ar", "Nova vinheta"),
            shown.map { it.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString() }.sorted())
        // The cursor is kept per owner key and must equal the id that addNotification returned for
        // the newest item.
        assertEquals(later, store.feedCursor(rig.auth.getOwnerKey()))
    }
}
