package com.lorvinex.gestoraudio

import android.graphics.Bitmap
import androidx.core.view.drawToBitmap
import com.lorvinex.gestoraudio.testing.UiRig
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the real GestorAudioApplication and MainActivity under Robolectric, the
 * stand-in server from stubs/ as the app's server (its URL saved as the app's server setting). It saves
 * what the screen shows as PNGs under build/app/target/start/ and prints where. With -Dcode=<activation
 * code> it enters the code as a user would and saves the shell's first screen too.
 * Not a test: surefire runs it only when named with -Dtest=StartPlayer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartPlayer {
    @get:Rule val rig = UiRig()

    @Test
    fun start() {
        println("Stand-in server: ${rig.server.siteUrl}")
        rig.launch()
        rig.await("Tenho um código de ativação")
        save("1-start")
        val code = System.getProperty("code")?.takeIf { it.isNotBlank() } ?: return
        rig.enroll(code)
        rig.await("Início")
        // Playing, or closed when the device's clock is outside the seed's opening hours.
        rig.runUntil(60_000) { rig.shows("TOCANDO AGORA") || rig.shows("FORA DO HORÁRIO") }
        save("2-shell")
    }

    private fun save(name: String) {
        val file = File("target/start/$name.png").absoluteFile.also { it.parentFile.mkdirs() }
        rig.scenario!!.onActivity { activity ->
            file.outputStream().use { activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screen saved: $file")
    }
}
