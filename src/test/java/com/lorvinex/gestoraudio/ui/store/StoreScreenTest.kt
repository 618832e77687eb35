/*
 * Drives the store through the real activity under Robolectric. Each test reaches the store from
 * the home screen, walks a flow by tapping and typing visible texts, and then checks both the
 * screen and the orders that rig.server recorded. The helpers build on each other: openStore
 * enrolls when needed and waits for the catalogue, reviewAnnouncement needs the store already
 * open, and orderTwoServices opens the store itself. Tests that need a request held part way run
 * code inside rig.server.locked, which keeps a server thread from finishing its request until the
 * block ends; orders() reads the recorded list inside that same lock.
 */
package com.lorvinex.gestoraudio.ui.store

import android.os.Looper
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.lorvinex.gestoraudio.core.store.ShopCopy
import com.lorvinex.gestoraudio.domain.repository.StoreCheckout
import com.lorvinex.gestoraudio.testing.UiRig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The store over the real MainActivity, with the stand-in as the server. */
@RunWith(RobolectricTestRunner::class)
class StoreScreenTest {
    @get:Rule val rig = UiRig()

    private fun openStore() {
        // Enrolls only when no activity scenario exists yet, so a test that has already launched
        // the app keeps that session.
        if (rig.scenario == null) rig.enroll()
        rig.await("Comprar Anúncio")
        rig.click("Comprar Anúncio")
        // The categories label marks a loaded catalogue; a tap before it appears could find
        // nothing to hit.
        rig.await(ShopCopy.CATEGORIES_LABEL)
    }

    /** Taps the [index]th node whose text holds [text]. */
    private fun tap(text: String, index: Int = 0) {
        // Matches by substring, so tap("Comprar", 1) takes the second node whose text contains
        // that word, counted in semantics-tree order.
        val node = rig.compose.onAllNodes(hasText(text, substring = true))[index]
        // performScrollTo throws for a node outside any scrollable container; runCatching drops
        // that error so the click still happens.
        runCatching { node.performScrollTo() }
        node.performClick()
        rig.compose.waitForIdle()
    }

    /** Types [values] into the text fields on screen, in order. */
    /** The announcement (Recomendado's second "Comprar"), filled in and reviewed. */
    private fun reviewAnnouncement() {
        tap("Comprar", 1)
        // Fills the form's two fields in screen order, and the history test reads them back as
        // campaign_name and text.
        rig.type("Promo do pão", "Pão quentinho às 17h")
        rig.click("Revisar solicitação")
        rig.await("Confirmar solicitação")
    }

    private fun orders() = rig.server.locked { requests.toList() }

    @Test
    fun catalogueLoadsWithItsCategories() {
        openStore()
        listOf("Player", "Anúncio", "Jingle", "Players", "Produção de áudio", "Jingles, locuções e narrações")
            .forEach { rig.compose.onNodeWithText(it).assertExists() }
        rig.compose.onNodeWithText("149,00", substring = true).assertExists()
    }

    @Test
    fun aProductOrderedThroughFormReviewAndConfirmShowsInTheHistory() {
        openStore()
        reviewAnnouncement()
        rig.click("Confirmar solicitação")
        rig.await("Solicitação registrada")
        rig.click("Concluir")
        rig.await("Pagar com PIX")
        rig.compose.onNodeWithText("Locução de inserção comercial").assertExists()
        // single() also fails if the confirm created more or fewer than one order.
        assertEquals(mapOf("campaign_name" to "Promo do pão", "text" to "Pão quentinho às 17h"), orders().single().details)
    }

    @Test
    fun confirmingAgainAfterALostAnswerSendsTheSameKeyAndMakesOneOrder() {
        openStore()
        reviewAnnouncement()
        // The request reaches the server, then the app goes away before the answer comes back.
        rig.server.locked {
            // Counted first, so the wait below sees only the thread that this click adds.
            val waiting = blockedServerThreads()
            rig.click("Confirmar solicitação")
            // A count above the earlier one means the confirm request reached the server and is
            // stuck at the lock. Only then is the activity closed, so the app never receives the
            // answer.
            rig.compose.waitUntil(10_000) { blockedServerThreads() > waiting }
            rig.scenario!!.close()
        }
        // Leaving locked lets the held request finish, so the order exists on the server before
        // the app relaunches.
        rig.compose.waitUntil(10_000) { orders().size == 1 }
        rig.launch()
        openStore()
        tap("Comprar", 1)
        rig.click("Revisar solicitação")
        rig.click("Confirmar solicitação")
        // The second confirm meets the order that already exists; the count below checks that no
        // second order was made.
        rig.await("nada foi duplicado")
        assertEquals(1, orders().size)
    }

    /**
     * BLOCKED is the state of a thread waiting to enter a monitor, so this counts the server
     * threads stuck at the lock that locked holds.
     */
    private fun blockedServerThreads() =
        Thread.getAllStackTraces().keys.count { it.name == "stub-server" && it.state == Thread.State.BLOCKED }

    @Test
    fun aChangedPriceIsShownAndConfirmedAgain() {
        openStore()
        reviewAnnouncement()
        // Changes the price after the review, so the confirm meets different conditions; the
        // screen shows 4590 cents as 45,90.
        rig.server.setPrice(503, 4590)
        rig.click("Confirmar solicitação")
        rig.await("As condições mudaram")
        rig.compose.onNode(hasText("agora R$", substring = true) and hasText("45,90", substring = true)).assertExists()
        // The refused confirm created no order.
        assertTrue(orders().isEmpty())
        rig.click("Confirmar solicitação")
        rig.await("Solicitação registrada")
        // The second confirm accepts the new price, and the order records 4590 cents.
        assertEquals(4590L, orders().single().totalCents)
    }

    /** Orders the jingle and the announcement as one cart, up to the cart's result. */
    private fun orderTwoServices() {
        openStore()
        rig.click("Produção de áudio")
        tap("Jingle personalizado")
        tap("Locução de inserção comercial")
        rig.click("Continuar")
        // Four fields, two for each service, filled in screen order.
        rig.type("Padaria Estrela", "O pão mais quente do bairro", "Promo do pão", "Pão quentinho às 17h")
        rig.click("Revisar pedido")
        rig.click("Confirmar pedido")
        rig.await("Concluir")
    }

    @Test
    fun aCartOfTwoServicesCreatesTwoOrdersAndSendsAFailedOneAgain() {
        // Only the next POST to store/requests fails with 422, so one of the two orders fails, the
        // other goes through, and a single PIX button is left.
        rig.server.failNext("store/requests", 422, "invalid_request", "Briefing recusado.", method = "POST")
        orderTwoServices()
        rig.await("Briefing recusado.")
        rig.compose.onAllNodesWithText("Pagar com PIX").assertCountEquals(1)
        rig.click("Tentar novamente")
        rig.runUntil { rig.compose.onAllNodesWithText("Pagar com PIX").fetchSemanticsNodes().size == 2 }
        // Compared as a set, so the order in which the two requests were made does not matter.
        assertEquals(setOf("Jingle personalizado", "Locução de inserção comercial"), orders().map { it.product.name }.toSet())
    }

    @Test
    fun aCheckoutClosedWhileItsPixIsMadeLeavesTheNextOneItsOwn() {
        orderTwoServices()
        val (first, second) = orders().map { it.id }
        lateinit var vm: StoreViewModel
        // ViewModelProvider on the activity returns the StoreViewModel the screen already uses, so
        // calls made here act on what is shown.
        rig.scenario!!.onActivity { vm = ViewModelProvider(it)[StoreViewModel::class.java] }
        vm.startCheckout(first)
        // The first answer has come back and waits on the main looper when that checkout is closed
        // and the next one opened, whose answer the server holds back.
        val end = System.nanoTime() + 10_000_000_000
        // Polls, for up to ten seconds, until the server has stored a checkout for the first
        // order, which means its answer has been sent.
        while (orders().first { it.id == first }.checkout == null && System.nanoTime() < end) Thread.sleep(10)
        Thread.sleep(500)
        vm.closeCheckout()
        rig.server.locked {
            vm.startCheckout(second)
            // Runs the tasks queued on the main looper, including the first answer. The server is
            // locked, so the second answer cannot have arrived yet.
            shadowOf(Looper.getMainLooper()).idle()
            // Still null: the first checkout's late answer was not shown as the checkout just
            // opened.
            assertNull(vm.ui.value.checkout)
        }
        rig.runUntil { vm.ui.value.checkout != null }
        // The PIX code on screen belongs to the second order, not to the first.
        assertEquals(orders().first { it.id == second }.checkout!!.pixCode, (vm.ui.value.checkout as StoreCheckout.Ready).pixCode)
    }

    @Test
    fun theNarrationWizardFillsTheBriefing() {
        openStore()
        rig.click("Outros Produtos")
        rig.click("Narração de teste")
        listOf(listOf("Promoção de ofertas"), listOf("Feminina"), listOf("Animada e alegre"), listOf("Dinâmico", "Suave"),
            listOf("30 segundos", "Somente voz")).forEach { step -> step.forEach(rig::click); rig.click("Continuar") }
        rig.type("Padaria Estrela", "Pão de queijo em dobro")
        rig.click("Revisar solicitação")
        rig.await("Confirmar solicitação")
        rig.compose.onNodeWithText("Voz: Feminina", substring = true).assertExists()
        rig.click("Confirmar solicitação")
        rig.await("Solicitação registrada")
        val briefing = orders().single().details.getValue("text")
        // The briefing is passed as the message, so a failure prints the text built from the
        // wizard steps.
        assertTrue(briefing, "Duração: 30 segundos" in briefing && briefing.endsWith("Mensagem principal: Pão de queijo em dobro"))
    }

    @Test
    fun buyingAPlayerNeedsAnAccountAndGoesOnAfterClaimingIt() {
        openStore()
        tap("Comprar ·")
        rig.click("Confirmar solicitação")
        rig.await("É preciso uma conta")
        // Without an account, the Continuar button stays disabled.
        rig.compose.onNodeWithText("Continuar").assertIsNotEnabled()
        // The account is entered on the login screen: this device leaves its player, signs in and activates it again.
        rig.click("Opções")
        rig.await("FATURA") // the screen has settled
        rig.click("Desconectar este aparelho")
        rig.click("Desconectar")
        rig.await("Entrar na conta")
        rig.type(UiRig.EMAIL, UiRig.PASSWORD)
        rig.click("Entrar")
        rig.await("Dados de ativação")
        rig.type(UiRig.PLAYER)
        rig.click("Conectar")
        rig.passPermissions()
        rig.await("Comprar Anúncio")
        rig.click("Comprar Anúncio")
        // Back in the store, the pending purchase returns to the account step, which can now go
        // on.
        rig.await("É preciso uma conta")
        rig.click("Continuar")
        rig.await("Solicitação registrada")
        assertEquals("Player adicional", orders().single().product.name)
        // Checks the server side: the claim is recorded on the first account.
        assertEquals(setOf(101L), rig.server.locked { accounts.first().claimedPlayers.toSet() })
    }

    @Test
    fun aSignedInAccountWithNoPlayerHereBuysAPlayerFromTheAccountArea() {
        // Launches without enrolling, so the app opens on the login screen.
        rig.launch()
        rig.type(UiRig.EMAIL, UiRig.PASSWORD)
        rig.click("Entrar")
        rig.await("Dados de ativação")
        rig.click("Loja")
        rig.await("Player adicional")
        rig.click("Revisar solicitação")
        rig.click("Confirmar solicitação")
        rig.await("Solicitação registrada")
        rig.click("Pagar com PIX")
        rig.await("Aguardando a confirmação do pagamento")
        val order = orders().single()
        rig.compose.onNodeWithText(order.checkout!!.pixCode).assertExists()
        assertEquals(listOf("Player adicional", 1L, "pending"), listOf(order.product.name, order.clientId, order.paymentState))
    }

    @Test
    fun checkoutShowsAPixCodeThatStaysUnpaidAndTheWatchEndsWhenItsTimeIsUp() {
        openStore()
        reviewAnnouncement()
        rig.click("Confirmar solicitação")
        rig.await("Solicitação registrada")
        rig.click("Pagar com PIX")
        rig.await("Aguardando a confirmação do pagamento")
        rig.compose.onNodeWithText(orders().single().checkout!!.pixCode).assertExists()
        // The watch polls on the main looper's clock: move it on until its attempts run out.
        rig.runUntil(60_000, stepMs = 30_000) {
            rig.compose.onAllNodesWithText("Se você já pagou", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
        rig.compose.onNodeWithText("Aguardando a confirmação", substring = true).assertDoesNotExist()
        // The server still has the order unpaid; the watch only stopped.
        assertEquals("pending", orders().single().paymentState)
    }
}
