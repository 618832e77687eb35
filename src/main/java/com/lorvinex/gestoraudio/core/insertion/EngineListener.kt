/*
 * Callbacks reporting session start, end and error by session id.
 */
package com.lorvinex.gestoraudio.core.insertion

interface EngineListener {
    fun onStarted(sessionId: String)
    fun onEnded(sessionId: String)
    fun onError(sessionId: String, code: String)
}
