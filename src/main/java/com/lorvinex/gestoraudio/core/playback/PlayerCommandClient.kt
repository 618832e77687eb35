package com.lorvinex.gestoraudio.core.playback

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.media3.session.MediaController
import androidx.media3.session.SessionCommand
import androidx.media3.session.SessionResult
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.ListenableFuture

/**
 * Cliente mínimo de comandos custom da troca de faixa: mantém um
 * `MediaController` conectado ao `AudioPlayerService`, criado sob demanda e
 * reaproveitado entre comandos até [release].
 */
class PlayerCommandClient(private val context: Context) {

    /**
     * One pending or connected controller is shared by all calls until it is cleared, either here
     * on failure or in release.
     */
    private var future: ListenableFuture<MediaController>? = null

    private fun controllerFuture(): ListenableFuture<MediaController> =
        future ?: MediaController.Builder(
            context,
            SessionToken(context, ComponentName(context, AudioPlayerService::class.java)),
        ).buildAsync().also { future = it }

    /** Toca o item por [itemId] (seleção explícita do cliente). Callback na
     * main; conexão morta → ERROR, e a próxima chamada reconecta. */
    fun playItem(itemId: String, onResult: (SkipResult) -> Unit) {
        val main = ContextCompat.getMainExecutor(context)
        try {
            val f = controllerFuture()
            f.addListener({
                // The listener runs after completion, so get() does not block. A failed or
                // cancelled connection, or one the service has since dropped, becomes null.
                val controller = try { f.get() } catch (_: Exception) { null }?.takeIf { it.isConnected }
                if (controller == null) {
                    future = null // conexão morta: rebuild na próxima chamada
                    onResult(SkipResult.ERROR)
                    return@addListener
                }
                try {
                    // The target id travels in the args bundle; the command's own extras stay
                    // empty.
                    val r = controller.sendCustomCommand(
                        SessionCommand(ManualSkipProtocol.ACTION_PLAY_ITEM, Bundle.EMPTY),
                        Bundle().apply { putString(ManualSkipProtocol.ARG_TARGET_ITEM_ID, itemId) },
                    )
                    r.addListener(
                        {
                            val result = try {
                                val reply = r.get()
                                // Any non-success code maps to ERROR. A success without the extra
                                // also ends as ERROR, through fromWire(null).
                                if (reply.resultCode == SessionResult.RESULT_SUCCESS) {
                                    SkipResult.fromWire(reply.extras.getString(ManualSkipProtocol.RESULT_CODE))
                                } else {
                                    SkipResult.ERROR
                                }
                            } catch (_: Exception) { SkipResult.ERROR }
                            onResult(result)
                        },
                        main,
                    )
                } catch (_: Exception) {
                    onResult(SkipResult.ERROR)
                }
            }, main)
        } catch (_: Exception) {
            // Synchronous failures also report ERROR, so each call gets exactly one callback. This
            // one runs on the calling thread, not on main.
            onResult(SkipResult.ERROR)
        }
    }

    fun release() {
        // Releases the connected controller, or cancels a connection still pending.
        future?.let { MediaController.releaseFuture(it) }
        future = null
    }
}
