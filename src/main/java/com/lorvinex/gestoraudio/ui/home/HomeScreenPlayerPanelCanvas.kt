/*
 * Draws two concentric, translucent green ring outlines around a point near the top-right corner
 * of the draw area, and adds an extension so any DrawScope can draw them. All sizes are in dp and
 * converted with the scope's density.
 */
package com.lorvinex.gestoraudio.ui.home

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.lorvinex.gestoraudio.ui.theme.GP

internal object HomeScreenPlayerPanelCanvas : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        // Dois anéis verdes translúcidos perto do canto superior direito
        with(drawScope) {
            // The center sits 35 dp in from the right edge and 35 dp below the top.
            val cx = size.width - 35.dp.toPx()
            val cy = 35.dp.toPx()
            // Outer ring: 86 dp radius, 18 dp stroke, 12% alpha; the stroke is centered on the
            // radius, so it spans 77 to 95 dp.
            drawCircle(
                color  = GP.green.copy(alpha = 0.12f),
                radius = 86.dp.toPx(), center = Offset(cx, cy),
                style  = Stroke(width = 18.dp.toPx()),
            )
            // Inner ring: 56 dp radius with a 14 dp stroke spans 49 to 63 dp, leaving a 14 dp gap
            // inside the outer ring.
            drawCircle(
                color  = GP.green.copy(alpha = 0.18f),
                radius = 56.dp.toPx(), center = Offset(cx, cy),
                style  = Stroke(width = 14.dp.toPx()),
            )
        }
    }
}

/** Fundo do painel do player: os anéis de [HomeScreenPlayerPanelCanvas]. */
internal fun DrawScope.drawPlayerPanelBackdrop() = HomeScreenPlayerPanelCanvas(this)
