/*
 * Content for the connect slot of an animated swap keyed by the busy flag. It reads the shared
 * code state during composition, and passes the code's current value to the view model's activate
 * on click. The animated scope parameter is not used.
 */
package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.theme.GP

internal class ConnectOrProgressContent(
    private val viewModel: ActivationViewModel,
    private val code: MutableState<String>,
) {
    // Shows a spinner while activation is running, otherwise the connect button.
    @Composable
    operator fun invoke(scope: AnimatedContentScope, busy: Boolean) {
        if (busy) {
            // This reserves full width and at least 56 dp of height, with the spinner centered in
            // it.
            Box(Modifier.fillMaxWidth().heightIn(min = 56.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(32.dp), color = GP.Green, strokeWidth = 3.dp)
            }
        } else {
            // The button is enabled only while the code is not blank.
            MrcPrimaryButton(
                text = "Conectar",
                onClick = { viewModel.activate(code.value) },
                modifier = Modifier.fillMaxWidth(),
                enabled = code.value.isNotBlank(),
                disabledColor = DisabledConnect,
            )
        }
    }
}
