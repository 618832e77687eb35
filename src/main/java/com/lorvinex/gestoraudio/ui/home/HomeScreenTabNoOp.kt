/*
 * Tab callback that ignores the MrcTab it receives and does nothing.
 */
package com.lorvinex.gestoraudio.ui.home

import com.lorvinex.gestoraudio.ui.components.MrcTab

internal object HomeScreenTabNoOp : (MrcTab) -> Unit {
    override fun invoke(tab: MrcTab) {}
}
