/*
 * A no-op callback object for places that need a () -> Unit.
 */
package com.lorvinex.gestoraudio.ui.activation

private object EmptyAction: () -> Unit { override fun invoke() {} }
