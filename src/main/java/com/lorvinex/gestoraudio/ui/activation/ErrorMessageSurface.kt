/*
 * Renders the activation error message as a tinted, bordered card, drawn inside an animated
 * visibility block. On each composition it reads the view model's state holder and draws only when
 * that state is an Error, taking the text from its message. The visibility scope parameter is not
 * used.
 */
package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class ErrorMessageSurface(
    private val state: State<ActivationViewModel.State>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        // Any state that is not Error returns here, so nothing is emitted.
        val err = state.value as? ActivationViewModel.State.Error ?: return
        // The fill uses the error color at 12% alpha and the border uses it at 40%, so the
        // full-strength error text stands out against both.
        Surface(
            shape = RoundedCornerShape(10.dp),
            color = MaterialTheme.colorScheme.error.copy(alpha = 0.12f),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.4f)),
        ) {
            Text(
                text = err.message,
                modifier = Modifier.fillMaxWidth().padding(14.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }
    }
}
