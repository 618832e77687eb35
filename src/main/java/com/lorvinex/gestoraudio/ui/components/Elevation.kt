/*
 * Shared elevation values: cards draw flat, while dialogs rise eight dp.
 */
package com.lorvinex.gestoraudio.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Elevation {
    val card: Dp = 0.dp
    val dialog: Dp = 8.dp
}
