/*
 * Change callback for the code field: it writes the trimmed, uppercased input to the shared code
 * state and clears the hint.
 */
package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.runtime.MutableState

internal class CodeInputChangeHandler(
    private val code: MutableState<String>,
    private val hint: MutableState<String?>,
): (String) -> Unit {
    override fun invoke(it: String) {
        // Length is checked before trimming, so longer raw input is dropped and the previous code
        // stays.
        if (it.length <= 14) { code.value = it.trim().uppercase(); hint.value = null }
    }
}
