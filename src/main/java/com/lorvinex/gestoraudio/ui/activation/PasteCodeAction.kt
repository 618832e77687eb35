/*
 * Paste-button callback. It reads the clipboard's plain text, which is null when the clipboard is
 * empty, and lets ActivationCode.extract pick out a code. A non-null result replaces the code and
 * clears the hint; otherwise a not-found hint is shown.
 */
package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import com.lorvinex.gestoraudio.core.security.ActivationCode

internal class PasteCodeAction(
    private val clipboard: ClipboardManager,
    private val code: MutableState<String>,
    private val hint: MutableState<String?>,
): () -> Unit {
    override fun invoke() {
        val text = clipboard.getText()?.text
        val extracted = ActivationCode.extract(text)
        if (extracted != null) { code.value = extracted; hint.value = null }
        else hint.value = "Nenhum código encontrado na área de transferência."
    }
}
