package com.lorvinex.gestoraudio.ui.components

import androidx.compose.foundation.border
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Anel de foco para o D-pad (TV): enquanto o alvo de foco que vem depois na cadeia (o
 * `clickable` ou o botão) está focado, desenha uma borda clara no formato [shape].
 * Não cria um alvo de foco próprio, para que o foco e o OK do controle caiam no próprio clique.
 */
fun Modifier.tvFocus(shape: Shape): Modifier = composed {
    var focused by remember { mutableStateOf(false) }
    onFocusChanged { focused = it.isFocused }
        .then(if (focused) Modifier.border(3.dp, GP.TextPrimary, shape) else Modifier)
}
