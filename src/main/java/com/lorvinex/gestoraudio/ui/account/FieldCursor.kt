package com.lorvinex.gestoraudio.ui.account

import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

/**
 * Decide o estado do campo derivado de um `String`: mantem o de cima se o
 * texto nao mudou (o cursor de quem digita nao pode pular), e so cria um
 * novo jogando o cursor pro fim se o texto veio de FORA, e nao do proprio
 * digitador.
 */
object FieldCursor {
    /**
     * Returning the same held instance keeps the user's cursor and selection. Only text from
     * outside moves the cursor to the end.
     */
    fun sync(held: TextFieldValue, outside: String): TextFieldValue =
        if (held.text == outside) held
        else TextFieldValue(outside, TextRange(outside.length))
}
