/*
 * Holds one message to show the user, with error set for failures and refusals rather than
 * confirmations.
 */
package com.lorvinex.gestoraudio.ui.tracks

data class Notice(val text: String, val error: Boolean)
