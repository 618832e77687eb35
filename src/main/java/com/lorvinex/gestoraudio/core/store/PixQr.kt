package com.lorvinex.gestoraudio.core.store

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * A parte pura do QR do PIX: limpa a imagem do servidor, decide o que entra no QR e gera a
 * matriz do QR localmente a partir do código.
 */
object PixQr {

    /** Teto do tamanho do texto que se aceita virar QR. */
    const val MAX_PAYLOAD = 1000

    /**
     * Tira o `data:...;base64,` da imagem do servidor e devolve só o base64 puro, ou vazio.
     * Qualquer caractere fora do alfabeto base64 faz o resultado virar vazio.
     */
    fun cleanImageBase64(raw: String?): String {
        // A data URI keeps only what follows the first comma, and one with no comma becomes empty.
        // Whitespace, including line breaks inside the base64, is dropped.
        val clean = raw
            .orEmpty()
            .trim()
            .let { if (it.startsWith("data:", ignoreCase = true)) it.substringAfter(',', "") else it }
            .filterNot { it.isWhitespace() }
        if (clean.isEmpty()) return ""
        // code < 128 limits letters and digits to ASCII, since isLetterOrDigit also accepts other
        // scripts.
        val base64 = clean.all { it.isLetterOrDigit() && it.code < 128 || it == '+' || it == '/' || it == '=' }
        return if (base64) clean else ""
    }

    /**
     * O que entra no QR: o código copia-e-cola.
     * Sem ele, cai no link de pagamento.
     */
    fun payload(pixCode: String?, url: String?): String =
        pixCode?.trim().orEmpty().ifEmpty { url?.trim().orEmpty() }

    /**
     * A matriz do QR (`true` = pixel escuro), ou `null` se não dá pra gerar.
     * Gerada com margem zero.
     */
    fun modules(payload: String): Array<BooleanArray>? {
        // Blank or over-1000-character payloads return null without calling the encoder.
        if (payload.isBlank() || payload.length > MAX_PAYLOAD) return null
        return try {
            // Width and height 0 give one element per module, and margin 0 adds no quiet zone.
            // Level M recovers about 15% of damaged modules.
            val matrix = QRCodeWriter().encode(
                payload,
                BarcodeFormat.QR_CODE,
                0,
                0,
                mapOf(
                    EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
                    EncodeHintType.MARGIN to 0,
                    // UTF-8, pra caracteres acentuados irem intactos pro QR.
                    EncodeHintType.CHARACTER_SET to "UTF-8",
                ),
            )
            // get takes (x, y), so the result is indexed [row][column].
            Array(matrix.height) { y -> BooleanArray(matrix.width) { x -> matrix.get(x, y) } }
        } catch (_: Exception) {
            // Falha na geração não derruba a tela: devolve null.
            null
        }
    }
}
