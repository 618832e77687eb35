/*
 * Six plain enum states with no data or behavior attached.
 */
package com.lorvinex.gestoraudio.ui.home

internal enum class PlaybackState { CLOSED, FIRST_SYNC, NO_SCHEDULE, DOWNLOADING, PLAYING, PAUSED }
