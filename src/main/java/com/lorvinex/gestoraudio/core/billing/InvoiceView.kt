package com.lorvinex.gestoraudio.core.billing

/**
 * The defaults describe the state before loading. showPay stays false until `loaded` is set.
 */
data class InvoiceView(
    val status: InvoiceStatus = InvoiceStatus.NONE,
    val amount: String = "",
    val dueDate: String = "",
    val canPay: Boolean = false,
    val loaded: Boolean = false,
) {
    /**
     * A blank value shows as a dash instead of empty text.
     */
    val amountText: String get() = amount.ifBlank { "—" }
    val dueText: String get() = dueDate.ifBlank { "—" }

    /** Botão de pagar faz sentido: pagamento disponível e a fatura está aberta. */
    val showPay: Boolean get() = loaded && canPay &&
            (status == InvoiceStatus.PENDING || status == InvoiceStatus.OVERDUE)
}
