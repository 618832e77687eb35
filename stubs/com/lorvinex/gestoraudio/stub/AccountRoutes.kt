// Stand-in for the app's server (tests and tries only); NOT part of the app.
// Activation and the customer account: auth/activate, account/*.
package com.lorvinex.gestoraudio.stub

import java.time.Duration
import java.time.Instant

internal fun StubServer.accountRoutes() {
    post("auth/activate") {
        val req = read<ActivateReq>()
        val p = state.resolveCode(req.activationCode, req.deviceUuid.orEmpty())
        ok(state.bind(p, req.activationCode, req.deviceUuid, "Player ativado."))
    }

    post("account/login") {
        val req = read<LoginReq>()
        val id = req.identifier?.trim().orEmpty()
        val digits = (req.cpf ?: id).filter { it.isDigit() }
        val a = state.accounts.firstOrNull {
            (it.email.equals(id, ignoreCase = true) || (digits.length == 11 && it.cpf.filter(Char::isDigit) == digits)) &&
                it.password == req.password
        } ?: throw StubError(401, "invalid_credentials", "E-mail, CPF ou senha incorretos.")
        val token = state.newToken("acc_")
        state.accountTokens[token] = a.id
        ok(state.accountWire(a, token, "Login realizado."))
    }

    post("account/register") {
        val req = read<RegisterReq>()
        val errors = linkedMapOf<String, String>()
        val email = req.email?.trim().orEmpty()
        val cpf = req.cpf.orEmpty().filter { it.isDigit() }
        if (req.name.isNullOrBlank()) errors["name"] = "Informe o nome."
        if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) errors["email"] = "E-mail inválido."
        if (cpf.length != 11) errors["cpf"] = "CPF inválido."
        if (req.password.orEmpty().length < 8) errors["password"] = "A senha precisa de 8 caracteres ou mais."
        if (req.password != req.passwordConfirm) errors["password_confirm"] = "As senhas não conferem."
        if (req.acceptTerms != true) errors["accept_terms"] = "Aceite os termos para continuar."
        if (errors.isNotEmpty()) throw StubError(422, "invalid_request", errors.values.first(), errors)
        if (state.accounts.any { it.email.equals(email, true) || it.cpf.filter(Char::isDigit) == cpf }) {
            throw StubError(409, "account_exists", "Já existe uma conta com este e-mail ou CPF. Entre ou recupere a senha.")
        }
        val client = Client(state.nextId(), state.newPlayerCode().drop(2), req.name!!.trim(), true, SeedInvoice())
        state.clients[client.id] = client
        val a = Account(state.nextId(), client.id, req.name.trim(), email, cpf, req.password!!)
        state.accounts += a
        val token = state.newToken("acc_")
        state.accountTokens[token] = a.id
        ok(state.accountWire(a, token, "Conta criada."), status = 201)
    }

    post("account/password/forgot") {
        val email = read<ForgotReq>().email?.trim().orEmpty()
        if (email.isEmpty()) throw StubError(422, "invalid_request", "Informe o e-mail.")
        // The same answer whether or not the e-mail has an account; only a known one is kept as sent.
        if (state.accounts.any { it.email.equals(email, true) }) state.passwordResets += email
        val text = "Se o e-mail tiver cadastro, enviamos o link para criar uma senha nova."
        ok(MessageWire(text), text)
    }

    post("account/logout") {
        account()
        state.accountTokens.remove(header("X-Account-Token"))
        ok(MessageWire("Sessão encerrada."), "Sessão encerrada.")
    }

    get("account/me") {
        ok(state.accountWire(account(), null, null))
    }

    post("account/players/activate") {
        val a = account()
        val req = read<AccountActivateReq>()
        val p = state.resolveCode(req.code, req.deviceUuid.orEmpty())
        if (p.clientId != a.clientId && p.id !in a.claimedPlayers) {
            throw StubError(403, "not_your_player", "Este código não pertence à sua conta.")
        }
        ok(state.bind(p, req.code, req.deviceUuid, "Player ativado pela sua conta."))
    }

    post("account/trial") {
        val a = account()
        val req = read<TrialReq>()
        val client = state.clients.getValue(a.clientId)
        if (!client.trialAvailable) throw StubError(409, "trial_unavailable", "O teste grátis já foi usado nesta conta.")
        if (req.deviceUuid.isNullOrBlank()) throw StubError(400, "invalid_request", "device_uuid ausente.")
        val ends = Instant.now().plus(Duration.ofDays(state.site.trialDays))
        val p = state.addPlayer(Player(state.nextId(), client.id, state.newPlayerCode(), "Player de teste", null, false, false, ends))
        client.trialAvailable = false
        ok(state.bind(p, null, req.deviceUuid, "Teste grátis liberado por ${state.site.trialDays} dias."))
    }
}
