package com.lorvinex.gestoraudio.core.security

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Motivo pelo qual a programação do player está bloqueada, lido do
 * estado `programming_locked` devolvido pela API.
 */
data class ProgrammingLock(
    val reason: String,
    val title: String,
    val message: String,
    val daysOverdue: Int = 0,
) {
    companion object {
        const val DEFAULT_TITLE = "Programação bloqueada"
        const val DEFAULT_MESSAGE =
            "A programação está bloqueada. Fale com o suporte para voltar a tocar."

        /** Lê um objeto `lock`; null se ausente ou se `locked` não for true. */
        fun fromJson(obj: JsonObject?): ProgrammingLock? {
            if (obj == null) return null
            val locked = obj.get("locked")
            // A missing, JSON null, non-primitive or false `locked` yields no lock.
            if (locked == null || locked.isJsonNull || !locked.isJsonPrimitive || !locked.asBoolean) {
                return null
            }
            // Missing or non-primitive fields read as empty, then fall back to the defaults, with
            // "blocked" as the reason.
            fun s(k: String): String = obj.get(k)?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            return ProgrammingLock(
                reason = s("reason").ifBlank { "blocked" },
                title = s("title").ifBlank { DEFAULT_TITLE },
                message = s("message").ifBlank { DEFAULT_MESSAGE },
                daysOverdue = obj.get("days_overdue")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0,
            )
        }

        /**
         * Tenta extrair o lock de um corpo de erro com code `programming_locked`.
         * null se o corpo não for esse erro ou não puder ser lido.
         */
        fun fromErrorBody(body: String): ProgrammingLock? = try {
            val root = JsonParser.parseString(body).asJsonObject
            // When the code matches but there is no locked lock object, a fallback lock still
            // results, built from the top-level message.
            if (root.get("code")?.asString == "programming_locked") {
                fromJson(root.getAsJsonObject("data")?.getAsJsonObject("lock"))
                    ?: ProgrammingLock("blocked", DEFAULT_TITLE, root.get("message")?.asString ?: DEFAULT_MESSAGE)
            } else null
        } catch (e: Exception) {
            // Unparseable JSON, a non-object root or a wrongly typed field yields null instead of
            // throwing.
            null
        }
    }
}
