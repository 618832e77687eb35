/*
 * Five sub-screen choices for the shell, including a None value.
 */
package com.lorvinex.gestoraudio.ui.shell

internal enum class SubScreen {
    None,
    Playlists,
    Tracks,
    Orders,
    Players
}
