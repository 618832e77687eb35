/*
 * Reads the current AccountViewModel state on each composition, takes its text and an
 * error-or-GP.green tint, and draws them in a bordered, rounded Surface.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import com.lorvinex.gestoraudio.ui.theme.GP

/** Feedback box of the login form: error or message text, tinted by the kind of state. */
@Composable
internal fun AnimatedVisibilityScope.LoginErrorSurface(
    stateDelegate: State<AccountViewModel.State>,
) {
    val s = stateDelegate.value
    val isError = s is AccountViewModel.State.Error
    // The text comes from Error, else from Message, else it is empty, so any other state shows an
    // empty box with the GP.green tint.
    val text = (s as? AccountViewModel.State.Error)?.text
        ?: (s as? AccountViewModel.State.Message)?.text
        ?: ""
    val shape = RoundedCornerShape(10.dp)
    // One base colour at two strengths: 12% alpha fills the box and 40% alpha draws the 1 dp
    // border.
    val container = if (isError) MaterialTheme.colorScheme.error.copy(alpha = 0.12f) else GP.green.copy(alpha = 0.12f)
    val stroke = if (isError) MaterialTheme.colorScheme.error.copy(alpha = 0.4f) else GP.green.copy(alpha = 0.4f)
    Surface(
        shape = shape,
        color = container,
        border = BorderStroke(1.dp, stroke),
        content = { ErrorMessage(isError, text)() },
    )
}
