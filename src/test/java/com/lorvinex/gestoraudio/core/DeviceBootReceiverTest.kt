/*
 * Sends the boot-completed broadcast under Robolectric and checks its effects. The programming
 * pause saved beforehand is cleared, MainActivity is started, and no service start is recorded.
 */
package com.lorvinex.gestoraudio.core

import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.lorvinex.gestoraudio.core.settings.SettingsStore
import com.lorvinex.gestoraudio.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceBootReceiverTest {
    @Test
    fun bootClearsThePauseAndOpensTheAppWithoutStartingTheServiceOnApi35() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Pausing first means the final assertion shows that the boot handling cleared the pause.
        SettingsStore(app).setProgrammingPaused(true)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        // The broadcast is delivered through the main looper, so idling it runs the receiver
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle()

        // nextStartedActivity pops the first recorded start, so this checks that the activity
        // launched was MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
        assertNull(shadowOf(app).nextStartedService)
        assertFalse(SettingsStore(app).programmingPaused.value)
    }
}
