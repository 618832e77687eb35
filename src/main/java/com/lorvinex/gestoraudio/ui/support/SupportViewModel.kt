/*
 * Holds the state of a support form for Compose and sends it through SupportRepository. Callers
 * edit the form with onKind, onMessage and onContact, then call send(). send() checks the message
 * with SupportForm.messageError, calls the repository inside viewModelScope, and turns each
 * SupportResult into either sentTicket or an error text. requestId stays the same from one send to
 * the next until reset() makes a new one.
 */
package com.lorvinex.gestoraudio.ui.support

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorvinex.gestoraudio.core.support.SupportForm
import com.lorvinex.gestoraudio.domain.repository.SupportRepository
import com.lorvinex.gestoraudio.domain.repository.SupportResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch

@HiltViewModel
class SupportViewModel @Inject constructor(
    private val repo: SupportRepository,
) : ViewModel() {

    var kind by mutableStateOf(SupportForm.Kind.PROBLEM)
        private set
    var message by mutableStateOf("")
        private set
    var contact by mutableStateOf("")
        private set
    var sending by mutableStateOf(false)
        private set
    var error by mutableStateOf<String?>(null)
        private set
    var sentTicket by mutableStateOf<String?>(null)
        private set

    /**
     * This value is made once when the form is created, and only reset() replaces it. Every send()
     * before a reset passes this same value to repo.send.
     */
    private var requestId = SupportForm.newRequestId()

    fun onKind(k: SupportForm.Kind) { kind = k }
    /**
     * The message is cut to 2050 characters, and each edit clears any error that is showing.
     */
    fun onMessage(v: String) { message = v.take(2050); error = null }
    fun onContact(v: String) { contact = v.take(SupportForm.MAX_CONTACT) }

    fun reset() {
        kind = SupportForm.Kind.PROBLEM
        message = ""
        contact = ""
        sending = false
        error = null
        sentTicket = null
        requestId = SupportForm.newRequestId()
    }

    fun send() {
        // sending is true from before the launch until the result is handled, so a second call in
        // that time does nothing.
        if (sending) return
        val m = SupportForm.messageError(message)
        // If the message does not pass the check, that text becomes the error and nothing is sent.
        if (m != null) { error = m; return }
        sending = true
        error = null
        viewModelScope.launch {
            when (val r = repo.send(kind.wire, message, requestId, contact)) {
                is SupportResult.Sent -> sentTicket = r.ticketId
                is SupportResult.Invalid -> error = r.message
                is SupportResult.Failed -> error = r.message
                SupportResult.Offline -> error = "Sem conexão com a internet. Seu texto foi mantido; tente de novo quando voltar."
                SupportResult.Uncertain -> {
                    // O requestId é mantido, então um novo envio reutiliza o mesmo identificador.
                    error = "Não tivemos confirmação do envio. Toque em Enviar de novo: não cria chamado duplicado."
                }
            }
            // This runs after every branch of the when, so send() can start again whatever the
            // result was.
            sending = false
        }
    }
}
