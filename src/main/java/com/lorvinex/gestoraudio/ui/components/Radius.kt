/*
 * Corner-radius scale from 6 to 28 dp, plus a 100 dp pill value.
 */
package com.lorvinex.gestoraudio.ui.components

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Radius {
    val xs: Dp = 6.dp
    val sm: Dp = 10.dp
    val md: Dp = 14.dp
    val lg: Dp = 20.dp
    val xl: Dp = 28.dp
    val pill: Dp = 100.dp
}
