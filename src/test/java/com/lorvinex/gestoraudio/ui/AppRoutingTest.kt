/*
 * Launches the real MainActivity under UiRig and checks which screen GestorAudioApp routes to. A
 * signed-in account reaches the account area, and a notification's store target waits until the
 * device is enrolled.
 */
package com.lorvinex.gestoraudio.ui

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import com.lorvinex.gestoraudio.testing.UiRig
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** GestorAudioApp's branches through the real MainActivity and Hilt graph. */
@RunWith(RobolectricTestRunner::class)
class AppRoutingTest {
    @get:Rule val rig = UiRig()

    @Test
    fun aSignedInAccountShowsTheAccountArea() {
        // The login goes through the activity's own repository, outside the UI, so the test then
        // waits for the screens to react to the changed state.
        rig.launch().onActivity { activity ->
            runBlocking { activity.accountRepository.login(UiRig.EMAIL, UiRig.PASSWORD, rig.server.siteUrl) }
        }
        rig.await("Meus players")
        rig.compose.onNodeWithText("Tenho um código de ativação").assertDoesNotExist()
    }

    @Test
    fun aNotificationsStoreTargetOpensTheStoreOnceEnrolled() {
        // The mrc_opens extra names the store target; before enrolment the activation entry still
        // shows, and the Histórico screen only appears after enroll.
        rig.launch(Intent(rig.app, MainActivity::class.java).putExtra("mrc_opens", "TRACKING"))
        rig.compose.onNodeWithText("Tenho um código de ativação").assertExists()
        rig.enroll()
        rig.await("Histórico")
    }
}
