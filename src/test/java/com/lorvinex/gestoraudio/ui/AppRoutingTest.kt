package com.lorvinex.gestoraudio.ui

import androidx.compose.ui.test.onNodeWithText
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppRoutingTest {
    @get:Rule val rig = UiRig()

    @Test
    fun enrolledPlayerGoesThroughPermissionsToTheShell() {
        rig.launch()
        rig.compose.onNodeWithText("Tenho um código de ativação").assertExists()
        rig.enroll()
        rig.await("Início")
    }
}
