package com.lorvinex.gestoraudio.core.insertion

/**
 * Seam over the audio player used to play insertions.
 */
interface InsertionPlaybackEngine {
    /**
     * The listener is given per request rather than registered once on the engine.
     */
    fun play(request: PlaybackRequest, listener: EngineListener): Boolean

    fun stop()
}
