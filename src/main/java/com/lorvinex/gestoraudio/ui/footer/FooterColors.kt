package com.lorvinex.gestoraudio.ui.footer

import androidx.compose.ui.graphics.Color

/**
 * Colors for the footer bar and its info panel.
 */
object FooterColors {
    /**
     * Values are ARGB, top byte alpha: 0xF0 = 240/255 ≈ 0.94 opacity, 0xCC = 204/255 = 0.8.
     */
    val BarBackground    = Color(0xF0131417)   // rgba(19,20,23,0.94)
    val BarBorder        = Color(0xFF2A2A31)   // rgb(42,42,49)
    val ScrimColor       = Color(0xCC08080A)   // rgba(8,8,10,0.8)
    val PanelBackground  = Color(0xFF17171C)   // rgb(23,23,28)
    val IconColor        = Color(0xFF9090A0)   // rgb(144,144,160)
    val LabelColor       = Color(0xFF707080)   // rgb(112,112,128)
    val AccentColor      = Color(0xFFE10600)   // rgb(225,6,0)

    // Info panel
    val TextLabel        = Color(0xFF9090A0)   // rgb(144,144,160)
    val TextValue        = Color(0xFFFFFFFF)   // white

    // Focus states
    val FocusColor       = Color(0xFFFFFFFF)                 // white text on focused items
    val FocusBg          = Color(0x22FFFFFF)                 // rgba(255,255,255,0.133)
    /**
     * Same red as AccentColor at alpha 0x33 = 51/255 = 0.2.
     */
    val FocusRing        = Color(0x33E10600)                 // rgba(225,6,0,0.2) ring/fill
    /**
     * Accent red at alpha 0x14 = 20/255 ≈ 0.08, fainter than FocusRing.
     */
    val SelectedBg       = Color(0x14E10600)

    // Online / offline dot
    val OnlineColor      = Color(0xFF2ECC71)
    val OfflineColor     = Color(0xFFFF5A52)
}
