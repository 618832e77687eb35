/*
 * Defines one minimum touch-target size, 48 dp, as a shared constant.
 */
package com.lorvinex.gestoraudio.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object MinTouch {
    val target: Dp = 48.dp
}
