/*
 * Invoice summary read from JSON: whether an invoice exists, its status, formatted amount, due
 * date and whether it can be paid.
 */
package com.lorvinex.gestoraudio.data.models.network

import com.google.gson.annotations.SerializedName

data class InvoiceData(
    @SerializedName("has_invoice") val hasInvoice: Boolean = false,
    @SerializedName("status") val status: String = "none",
    @SerializedName("amount_formatted") val amountFormatted: String = "",
    @SerializedName("due_date") val dueDate: String = "",
    @SerializedName("can_pay") val canPay: Boolean = false
)
