package com.lorvinex.gestoraudio.core.insertion

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import java.io.File

/**
 * Reproductor efímero de inserciones manuales: crea un [ExoPlayer] directo,
 * reproduce y se libera al terminar o al pulsar stop. Reporta por
 * [EngineListener] el inicio, el final y los errores de la reproducción.
 *
 * Todas las operaciones de ExoPlayer ocurren en el looper principal.
 */
class ManualInsertionPlayer(
    private val context: Context,
    /** Devuelve el volumen (0..1) que corresponde al tipo de inserción dado. */
    private val volumeFor: (String?) -> Float,
) : InsertionPlaybackEngine {
    private val main = Handler(Looper.getMainLooper())

    private var exo: ExoPlayer? = null
    private var activeSession: String? = null
    private var activeType: String? = null
    private var startedNotified = false

    /**
     * Volatile because play() and release() may run off the main looper and read or write it
     * before anything is posted.
     */
    @Volatile private var released = false

    /** Inicia la reproducción de una inserción manual. Devuelve false si no se pudo. */
    override fun play(request: PlaybackRequest, listener: EngineListener): Boolean {
        // This is only an early rejection. startOnMain checks again, since release() can land
        // between this post and its execution.
        if (released) return false
        main.post { startOnMain(request, listener) }
        return true
    }

    /** Detiene y libera la reproducción manual en curso, si la hay. */
    override fun stop() {
        // No listener callback follows a stop: disposeOnMain clears activeSession, so this
        // player's later events no longer match.
        main.post { disposeOnMain() }
    }

    /**
     * Re-aplica el volumen del tipo de inserción activo a la reproducción en
     * curso SIN detenerla. No-op si no hay reproducción activa.
     *
     * Posteado al looper principal: toca `exo?.volume`, que DEBE ocurrir en el
     * mismo hilo donde vive el ExoPlayer (mismo invariante que [startOnMain] y
     * [disposeOnMain]).
     */
    fun onBaseVolumeChanged() {
        main.post {
            val player = exo ?: return@post
            player.volume = volumeFor(activeType).coerceIn(0f, 1f)
        }
    }

    /** Libera el player; tras esto [play] rechaza nuevas reproducciones. */
    fun release() {
        released = true
        main.post { disposeOnMain() }
    }

    private fun startOnMain(request: PlaybackRequest, listener: EngineListener) {
        if (released) {
            listener.onError(request.sessionId, "engine_released")
            return
        }
        // Clearing the previous session here makes the old player's callbacks stop matching, so
        // its listener never gets onEnded or onError.
        disposeOnMain() // garantiza un único player activo
        val sid = request.sessionId
        val player = try {
            ExoPlayer.Builder(context)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(C.USAGE_MEDIA)
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .build(),
                    /* handleAudioFocus = */ false,
                )
                .setHandleAudioBecomingNoisy(false)
                .setWakeMode(C.WAKE_MODE_LOCAL)
                .build()
        } catch (e: Exception) {
            listener.onError(sid, "engine_build_failed")
            return
        }

        activeType = request.type
        // Clamped so an out-of-range volume, e.g. 1.3, becomes 1.0 and -0.2 becomes 0.0.
        player.volume = volumeFor(request.type).coerceIn(0f, 1f)

        player.addListener(object : Player.Listener {
            // The sid check ignores events from a player that was already disposed or replaced by
            // a newer request.
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying && activeSession == sid && !startedNotified) {
                    startedNotified = true
                    listener.onStarted(sid)
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_ENDED && activeSession == sid) {
                    // Disposed before notifying, so a repeated ENDED event from this player no
                    // longer matches and onEnded fires once.
                    disposeOnMain()
                    listener.onEnded(sid)
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                if (activeSession == sid) {
                    disposeOnMain()
                    listener.onError(sid, error.errorCodeName)
                }
            }
        })

        // Assigned before prepare() so the first callbacks already see this session.
        // startedNotified resets so onStarted fires once per request.
        exo = player
        activeSession = sid
        startedNotified = false
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(File(request.filePath))))
        player.prepare()
        player.playWhenReady = true
    }

    /** DEBE llamarse en el main looper. Libera el player de forma segura. */
    private fun disposeOnMain() {
        val p = exo ?: return
        exo = null
        activeSession = null
        activeType = null
        // release() se difiere a un post para no destruir el player desde su
        // propio callback de éxito/error (no liberar un componente mientras un
        // callback suyo aún está en la pila).
        main.post {
            try {
                p.release()
            } catch (e: Exception) {
            }
        }
    }
}
