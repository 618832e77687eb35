package com.lorvinex.gestoraudio.core.billing

/** Estado da fatura do plano; chave desconhecida resulta em NONE. */
enum class InvoiceStatus(val key: String, val label: String) {
    PAID("paid", "PAGA"),
    PENDING("pending", "PENDENTE"),
    OVERDUE("overdue", "VENCIDA"),
    NONE("none", "SEM FATURA");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null, "PAID" or any unknown key all give NONE.
         */
        fun from(key: String?): InvoiceStatus =
            values().firstOrNull { it.key == key } ?: NONE
    }
}
