package com.lorvinex.gestoraudio.ui.account

import com.lorvinex.gestoraudio.data.models.network.AccountPlayerDto

/** Delega ao VM a entrada no jogador [p]. */
internal class EnterPlayerAction(
    private val viewModel: MyPlayersViewModel,
    private val p: AccountPlayerDto,
) : () -> Unit {
    /**
     * Usable as any () -> Unit callback; always enters the p fixed at construction.
     */
    override fun invoke() = viewModel.enter(p)
}
