/*
 * Renders one account form whose title, fields, footer link and buttons switch among the LOGIN,
 * REGISTER and FORGOT modes held by AccountViewModel. Text typed into the fields lives in local
 * Compose state, and each edit or tap goes through a handler built from the view model and that
 * state. In LOGIN and FORGOT, a single identifier field reuses the register e-mail state and takes
 * either an e-mail or a CPF, chosen with two chips. AccountField keeps its own TextFieldValue and
 * reconciles it with the external text through FieldCursor.sync on each recomposition. A pending
 * openRegister flag from LoginIntent switches the form to REGISTER before being consumed.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.activation.ActivationFrame
import com.lorvinex.gestoraudio.ui.activation.Divider
import com.lorvinex.gestoraudio.ui.activation.FormCard
import com.lorvinex.gestoraudio.ui.activation.Placeholder
import com.lorvinex.gestoraudio.ui.components.MrcFieldLabel
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Entrada da conta, a primeira tela sem player: entrar com e-mail ou CPF e senha, criar conta
 * (nome, e-mail, CPF, senha, confirmação e aceite dos Termos de Uso) ou pedir o link de nova
 * senha, conforme [AccountViewModel.mode]. O link do rodapé leva ao código de ativação
 * ([onRegisterDevice]).
 */
@Composable
fun LoginScreen(
    onRegisterDevice: () -> Unit,
    viewModel: AccountViewModel = hiltViewModel(),
) {
    // Both flows are collected as State objects, and mode.value is read inside formContent, so the
    // form recomposes when the mode changes.
    val mode = viewModel.mode.collectAsState()
    // The State object itself is kept for LoginErrorSurface, which reads the value; the delegated
    // state below is used for the loading and visibility checks here.
    val stateRef = viewModel.state.collectAsState()
    val state by stateRef
    val context = LocalContext.current

    // The identifier field (e-mail or CPF in LOGIN/FORGOT) and the register e-mail share one state,
    // as SubmitAction reads it for every mode.
    val email = rememberSaveable { mutableStateOf("") }
    // Name and CPF are saveable, so a configuration change does not wipe them.
    val name = rememberSaveable { mutableStateOf("") }
    val cpf = rememberSaveable { mutableStateOf("") }
    val accepted = rememberSaveable { mutableStateOf(false) }
    // Chooses whether the LOGIN/FORGOT identifier field is treated as a CPF or an e-mail; saved so
    // the choice survives recreation.
    val byCpf = rememberSaveable { mutableStateOf(false) }
    // Passwords stay out of the saved instance state.
    val password = remember { mutableStateOf("") }
    // The confirmation is kept out of saved state, like the password.
    val confirm = remember { mutableStateOf("") }
    // One flag serves both the password and the confirmation field, so tapping either eye shows or
    // hides both.
    val showPassword = remember { mutableStateOf(false) }

    // "Criar minha conta" na ativação: abre direto no cadastro, uma vez só.
    val openRegister by LoginIntent.openRegister.collectAsState()
    // The effect restarts each time the flag changes, and only a true value switches the mode;
    // setMode is called before consume.
    LaunchedEffect(openRegister) {
        if (openRegister) {
            viewModel.setMode(AccountViewModel.Mode.REGISTER)
            LoginIntent.consume()
        }
    }

    // True only for the Loading state; Error, Message and any other state leave the submit button
    // in place of the loading content.
    val loading = state is AccountViewModel.State.Loading
    // These handlers are rebuilt on each recomposition of LoginScreen and reused by the fields
    // below.
    val passwordChange = PasswordChangeAction(viewModel, password)
    // The chips call this with the new choice: false for e-mail, true for CPF.
    val onCpfToggle = CpfToggleAction(viewModel, byCpf, email)

    // Handed to ActivationFrame as content; the mode and state reads inside it run when the frame
    // composes it.
    val formContent: @Composable () -> Unit = {
        FormCard(spacing = 18.dp) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Used as an expression, this when must cover every Mode, so a new mode does not
                // compile until it has a title here and a subtitle below.
                Text(
                    text = when (mode.value) {
                        AccountViewModel.Mode.LOGIN -> "Entrar na conta"
                        AccountViewModel.Mode.REGISTER -> "Criar conta"
                        AccountViewModel.Mode.FORGOT -> "Esqueci minha senha"
                    },
                    color = GP.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 26.sp,
                )
                Text(
                    text = when (mode.value) {
                        AccountViewModel.Mode.LOGIN -> "Use o e-mail ou o CPF e a senha da sua conta."
                        AccountViewModel.Mode.REGISTER -> "Preencha seus dados para criar a conta."
                        AccountViewModel.Mode.FORGOT -> "Informe o e-mail ou o CPF da conta para receber o link de nova senha."
                    },
                    color = GP.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 21.sp,
                )
                // Aviso pendente da conta (ex.: sessão encerrada), lido uma vez pelo VM.
                viewModel.notice?.let {
                    // Drawn only when notice is non-null, in amber under the subtitle.
                    Text(text = it, color = GP.amber, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, lineHeight = 18.sp)
                }
            }

            Divider()

            if (mode.value == AccountViewModel.Mode.REGISTER) {
                Column {
                    MrcFieldLabel("Nome")
                    AccountField(
                        value = name.value,
                        onChange = ClearStateOnNameChange(viewModel, name),
                        placeholder = "Seu nome",
                        keyboardType = KeyboardType.Text,
                        capitalization = KeyboardCapitalization.Words,
                    )
                }
                Column {
                    MrcFieldLabel("E-mail")
                    AccountField(
                        value = email.value,
                        onChange = EmailTrimAction(viewModel, email),
                        placeholder = "voce@exemplo.com",
                        keyboardType = KeyboardType.Email,
                    )
                }
                // The register CPF has its own state, separate from a CPF typed in the identifier
                // field, which is stored in email.
                Column {
                    MrcFieldLabel("CPF")
                    AccountField(
                        value = cpf.value,
                        onChange = CpfMaskAction(viewModel, cpf),
                        placeholder = "000.000.000-00",
                        keyboardType = KeyboardType.Number,
                    )
                }
            } else {
                // LOGIN e FORGOT: o mesmo campo aceita e-mail ou CPF, conforme a escolha.
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Both chips get weight 1f, so they split the row evenly.
                        ChoiceChip("E-mail", selected = !byCpf.value, onClick = { onCpfToggle(false) }, modifier = Modifier.weight(1f))
                        ChoiceChip("CPF", selected = byCpf.value, onClick = { onCpfToggle(true) }, modifier = Modifier.weight(1f))
                    }
                    Column {
                        MrcFieldLabel(if (byCpf.value) "CPF" else "E-mail")
                        // The field's text, handler, placeholder and keyboard follow byCpf, but
                        // its text stays in email either way. In FORGOT it is the last field, so
                        // the IME shows Done; in LOGIN, Next moves on to the password.
                        AccountField(
                            value = email.value,
                            onChange = if (byCpf.value) EmailMaskAction(viewModel, email) else EmailTrimAction(viewModel, email),
                            placeholder = if (byCpf.value) "000.000.000-00" else "voce@exemplo.com",
                            keyboardType = if (byCpf.value) KeyboardType.Number else KeyboardType.Email,
                            imeAction = if (mode.value == AccountViewModel.Mode.FORGOT) ImeAction.Done else ImeAction.Next,
                        )
                    }
                }
            }

            // FORGOT needs no password; REGISTER gives Next to reach the confirmation, while LOGIN
            // ends on Done.
            if (mode.value != AccountViewModel.Mode.FORGOT) {
                Column {
                    MrcFieldLabel("Senha")
                    AccountField(
                        value = password.value,
                        onChange = passwordChange,
                        placeholder = if (mode.value == AccountViewModel.Mode.REGISTER) "Pelo menos 8 caracteres" else "Sua senha",
                        keyboardType = KeyboardType.Password,
                        imeAction = if (mode.value == AccountViewModel.Mode.REGISTER) ImeAction.Next else ImeAction.Done,
                        visible = showPassword,
                    )
                }
            }

            // The confirmation field and the terms checkbox appear only in REGISTER.
            if (mode.value == AccountViewModel.Mode.REGISTER) {
                Column {
                    MrcFieldLabel("Confirme a senha")
                    AccountField(
                        value = confirm.value,
                        onChange = ConfirmChangeAction(viewModel, confirm),
                        placeholder = "Repita a senha",
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                        visible = showPassword,
                    )
                }
                // Aceite dos termos, com o link para lê-los.
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The checkbox goes through the same handler style as the text fields,
                        // which receives the view model and the accepted state.
                        Checkbox(
                            checked = accepted.value,
                            onCheckedChange = AcceptedChangeHandler(viewModel, accepted),
                            colors = CheckboxDefaults.colors(
                                checkedColor = GP.green,
                                uncheckedColor = GP.textSecondary,
                                checkmarkColor = GP.onAccent,
                            ),
                        )
                        Text(
                            text = "Li e aceito os Termos de Uso.",
                            color = GP.textPrimary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }
                    // `this` here is the scope of the surrounding Column, passed along with the
                    // context and the view model.
                    TextLink("Ler os Termos de Uso", onClick = OpenTermsAction(this, context, viewModel))
                }
            }

            // Botão de envio; cross-fade com o carregamento.
            AnimatedContent(
                targetState = loading,
                transitionSpec = FormTransform,
                label = "accountSubmit",
            ) { isLoading ->
                AccountActionContent(
                    viewModel = viewModel,
                    mode = mode,
                    email = email,
                    password = password,
                    name = name,
                    cpf = cpf,
                    confirm = confirm,
                    accepted = accepted,
                )(this, isLoading)
            }

            // Erro ou mensagem (ex.: link enviado) do último pedido.
            AnimatedVisibility(
                visible = state is AccountViewModel.State.Error || state is AccountViewModel.State.Message,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // Receives the State object, not a snapshot, so it reads the latest error or
                // message itself.
                LoginErrorSurface(stateRef)
            }

            // Troca de modo.
            when (mode.value) {
                // Each mode shows one mode-switch link: LOGIN offers FORGOT, and both REGISTER and
                // FORGOT lead back to LOGIN.
                AccountViewModel.Mode.LOGIN ->
                    TextLink("Esqueci minha senha", onClick = SetForgotModeAction(viewModel))
                AccountViewModel.Mode.REGISTER ->
                    TextLink("Já tenho conta — entrar", onClick = SetLoginModeAction(viewModel))
                AccountViewModel.Mode.FORGOT ->
                    TextLink("Voltar para entrar", onClick = SetLoginModeAction(viewModel))
            }

            // Separates the form from the footer actions.
            Divider()

            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Hidden in REGISTER, where the form already is the sign-up; the activation-code
                // button below shows in every mode.
                if (mode.value != AccountViewModel.Mode.REGISTER) {
                    Text(
                        text = "Ainda não tem conta?",
                        color = GP.textTertiary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    MrcSecondaryButton(
                        text = "Criar minha conta",
                        onClick = SetRegisterModeAction(viewModel),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                // Aparelho com código de ativação (sem conta): vai para a tela do código.
                MrcSecondaryButton(
                    text = "Tenho um código de ativação",
                    onClick = onRegisterDevice,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }

    // O mesmo quadro da tela de ativação: o logo no topo e o formulário rolável.
    ActivationFrame("Sua conta", showHeader = true, formContent)
}

/**
 * Campo de uma linha do formulário. O texto vem do estado de fora (já aparado ou com máscara);
 * [FieldCursor] mantém o cursor de quem digita e só o leva ao fim quando o texto muda por fora.
 * Com [visible] o campo é de senha, com o olho para mostrar/ocultar.
 */
@Composable
private fun AccountField(
    value: String,
    onChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    imeAction: ImeAction = ImeAction.Next,
    capitalization: KeyboardCapitalization = KeyboardCapitalization.None,
    visible: MutableState<Boolean>? = null,
) {
    // Created once per field without a key, with the cursor at the end (for "abc", at 3); later
    // outside changes to value arrive through FieldCursor.sync, not through this initializer.
    var held by remember { mutableStateOf(TextFieldValue(value, TextRange(value.length))) }
    // Recomputed on every recomposition; edits are compared against shown, not held, so what
    // counts as a change is what is on screen.
    val shown = FieldCursor.sync(held, value)
    val shape = RoundedCornerShape(18.dp)
    // held takes the full new value, cursor included, before onChange runs; if the handler stores
    // a different text than the one typed, value and held differ on the next recomposition, and
    // sync settles what is shown.
    BasicTextField(
        value = shown,
        onValueChange = {
            held = it
            // A cursor or selection move alone does not count as an edit.
            if (it.text != shown.text) onChange(it.text)
        },
        singleLine = true,
        cursorBrush = SolidColor(GP.green),
        textStyle = TextStyle(color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
        keyboardOptions = KeyboardOptions(
            capitalization = capitalization,
            keyboardType = keyboardType,
            imeAction = imeAction,
        ),
        visualTransformation = if (visible != null && !visible.value) PasswordVisualTransformation() else VisualTransformation.None,
        modifier = Modifier
            .fillMaxWidth()
            .height(56.dp)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.08f))
            .border(1.dp, GP.FieldBorder, shape),
        decorationBox = { inner ->
            Row(
                modifier = Modifier.fillMaxSize().padding(start = 16.dp, end = if (visible != null) 6.dp else 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1f gives the text the remaining width and leaves room for the 44 dp eye
                // button.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                    // The Box stacks the placeholder under the editable text, and the placeholder
                    // is drawn only while the shown text is empty.
                    if (shown.text.isEmpty()) {
                        Text(text = placeholder, color = Placeholder, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                    }
                    inner()
                }
                // Only password fields pass a visible state; that is also what shrinks the end
                // padding to 6 dp above.
                if (visible != null) {
                    val eyeShape = RoundedCornerShape(14.dp)
                    Box(
                        modifier = Modifier
                            .size(44.dp)
                            .tvFocus(eyeShape)
                            .clip(eyeShape)
                            .clickable(
                                role = Role.Button,
                                onClickLabel = if (visible.value) "Ocultar senha" else "Mostrar senha",
                                onClick = VisibilityToggle(visible),
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The icon and its description show the action, not the state: while the
                        // password is visible, it shows eye_off and "Ocultar senha".
                        Icon(
                            painter = painterResource(if (visible.value) R.drawable.ic_mrc_eye_off else R.drawable.ic_mrc_eye),
                            contentDescription = if (visible.value) "Ocultar senha" else "Mostrar senha",
                            tint = GP.textSecondary,
                            modifier = Modifier.size(22.dp),
                        )
                    }
                }
            }
        },
    )
}

/** Opção E-mail / CPF do identificador; a escolhida fica verde. */
@Composable
private fun ChoiceChip(text: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val shape = RoundedCornerShape(16.dp)
    // Role.RadioButton tells accessibility services that the two chips are exclusive options.
    // Selected draws a 15% green fill and a 2 dp green border, unselected a transparent fill and a
    // 1 dp borderMid border; the minimum height is 44 dp.
    Box(
        modifier = modifier
            .heightIn(min = 44.dp)
            .tvFocus(shape)
            .clip(shape)
            .background(if (selected) GP.green.copy(alpha = 0.15f) else Color.Transparent)
            .border(if (selected) 2.dp else 1.dp, if (selected) GP.green else GP.borderMid, shape)
            .clickable(role = Role.RadioButton, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The label repeats the selection cue with green, extra-bold text.
        Text(
            text = text,
            color = if (selected) GP.green else GP.textSecondary,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold,
        )
    }
}

/** Link de texto (troca de modo, termos). */
@Composable
private fun TextLink(text: String, onClick: () -> Unit) {
    val shape = RoundedCornerShape(12.dp)
    // Padding comes after clickable, so the padded area is clickable too; clip comes before it, so
    // the press feedback stays inside the rounded shape.
    Text(
        text = text,
        modifier = Modifier
            .heightIn(min = 44.dp)
            .tvFocus(shape)
            .clip(shape)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 4.dp, vertical = 12.dp),
        color = GP.green,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
    )
}
