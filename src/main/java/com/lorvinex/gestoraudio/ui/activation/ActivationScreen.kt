/*
 * Builds the device-activation form: a code field with a paste button, a Connect button that swaps
 * with progress content while the view model is loading, an error block shown on the Error state,
 * and account buttons whose set depends on accountLogged. The typed code and a green hint live in
 * remembered MutableState holders that ActivationScreen passes, as holders, to its input, paste
 * and connect handlers, so those handlers and the field work on the same values. A code arriving
 * through PendingActivationCode is copied into the field and consumed, without starting a
 * connection. FormCard and ActivationFrame wrap the form in a capped-width card on a scrolling
 * page with an optional logo strip.
 */
package com.lorvinex.gestoraudio.ui.activation

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.core.security.PendingActivationCode
import com.lorvinex.gestoraudio.ui.account.FormTransform
import com.lorvinex.gestoraudio.ui.components.tvFocus
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Places the form in ActivationFrame under the heading "Ativação de aparelho". When accountLogged
 * is true the sign-up invitation and sign-up buttons are replaced by a "Sair da conta" button
 * calling onExitAccount; a null onBackToLogin drops the back button, and viewModel comes from
 * hiltViewModel() unless a caller passes one.
 */
@Suppress("FunctionName")
@Composable
fun ActivationScreen(
    accountLogged: Boolean = false,
    onExitAccount: () -> Unit = {},
    onBackToLogin: (() -> Unit)? = null,
    onCreateAccount: (() -> Unit)? = null,
    showHeader: Boolean = true,
    viewModel: ActivationViewModel = hiltViewModel(),
) {
    // The holder itself is kept, not only the delegated var, because the handlers below receive
    // codeState and write through it; remember keeps it across recompositions only, not across a
    // configuration change.
    val codeState = remember { mutableStateOf("") }
    var code by codeState
    // A null hint means no hint line is drawn under the field.
    val hintState = remember { mutableStateOf<String?>(null) }
    var hint by hintState
    // stateRef is passed whole to ErrorMessageSurface, while state, its current value, drives the
    // loading flag and the Error visibility check.
    val stateRef = viewModel.state.collectAsState()
    val state by stateRef
    // Clipboard and URI handler are captured here so PasteCodeAction and SignupAction receive them
    // as arguments.
    val clipboard = LocalClipboardManager.current
    val uriHandler = LocalUriHandler.current

    // Código recebido de fora: preenche o campo, mas não conecta sozinho.
    val pending by PendingActivationCode.code.collectAsState()
    // The effect restarts whenever pending changes; a non-null code overwrites whatever was typed
    // and sets the hint, then consume() is called so the same code is not applied again. A null
    // pending does nothing and leaves the field as it is.
    LaunchedEffect(pending) {
        pending?.let {
            code = it
            hint = "Código recebido do seu cadastro. Toque em Conectar."
            PendingActivationCode.consume()
        }
    }
    // Only the Loading state counts; the flag is read once per recomposition and handed by value
    // to ConnectClickHandler, so the Done key gets the flag from the composition that built the
    // handler.
    val loading = state is ActivationViewModel.State.Loading
    // The form is a lambda so ActivationFrame can place it after its heading inside the scrolling
    // column; it captures code, hint, state and the holders above.
    val formContent: @Composable () -> Unit = {
        // Card centralizado, com largura máxima de 480dp.
        FormCard(spacing = 20.dp) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    text = "Dados de ativação",
                    color = GP.textPrimary,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 26.sp,
                )
                Text(
                    text = "Informe o código de ativação para conectar este aparelho.",
                    color = GP.textSecondary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    lineHeight = 21.sp,
                )
            }

            Divider()

            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "Código de ativação",
                    color = GP.fieldLabel,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )

                // Top alignment lines up the field and the paste button, which are both 56dp high.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // weight(1f) gives the field the width left after the 68dp paste button and
                    // the 10dp gap; on a full 480dp card with 22dp side padding that is 436 − 68 −
                    // 10 = 358dp.
                    CodeField(
                        value = code,
                        onChange = CodeInputChangeHandler(codeState, hintState),
                        onDone = ConnectClickHandler(loading, viewModel, codeState),
                        modifier = Modifier.weight(1f),
                    )

                    // Botão colar grande ao lado do campo de código.
                    PasteButton(onClick = PasteCodeAction(clipboard, codeState, hintState))
                }

                // Hidden once an account is logged in, matching the lower block, which then offers
                // leaving the account instead of creating one.
                if (!accountLogged) {
                    Text(
                        text = "Crie uma conta e receba seu código de acesso.",
                        color = GP.textSecondary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        lineHeight = 18.sp,
                    )
                }

                // The hint (from a pending code or a handler writing hintState) is drawn before
                // any view-model notice.
                hint?.let {
                    Text(
                        text = it,
                        color = GP.green,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // notice is read directly from the view model, not from state, and is shown under
                // the hint whenever it is non-null.
                viewModel.notice?.let {
                    Text(
                        text = it,
                        color = GP.textSecondary,
                        fontSize = 13.sp,
                        lineHeight = 18.sp,
                    )
                }
            }

            // Botão Conectar; cross-fade suave ao entrar/sair do estado de carregamento.
            AnimatedContent(
                targetState = loading,
                transitionSpec = FormTransform,
                label = "btnState",
            ) { isLoading ->
                // Uses isLoading, the AnimatedContent target for this copy, not loading, so the
                // fading-out copy keeps its own content during the cross-fade.
                ConnectOrProgressContent(viewModel, codeState)(this, isLoading)
            }

            // The block expands in when state becomes Error and shrinks out on any other state,
            // including Loading when a new attempt begins.
            AnimatedVisibility(
                visible = state is ActivationViewModel.State.Error,
                enter = fadeIn() + expandVertically(),
                exit = fadeOut() + shrinkVertically(),
            ) {
                // ErrorMessageSurface gets the State holder rather than its value and is applied
                // to this AnimatedVisibility scope.
                ErrorMessageSurface(stateRef)(this)
            }

            Divider()

            // Bottom block, centred, whose buttons change with accountLogged.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                if (accountLogged) {
                    // Já autenticado: falta só o código do player, não «criar conta» de novo.
                    Text(
                        text = "Você já está na sua conta. Digite o código do player que você comprou na Loja (ou que o suporte enviou).",
                        color = GP.textTertiary,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        lineHeight = 18.sp,
                    )
                    // Sai da conta (deslogar) — troca de conta.
                    CreateAccountButton(label = "Sair da conta", onClick = onExitAccount)
                } else {
                    Text(
                        text = "Ainda não tem conta?",
                        color = GP.textTertiary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                    )
                    // When no sign-up screen is wired in, the signup page at viewModel.signupUrl
                    // is opened through the platform URI handler instead.
                    CreateAccountButton(onClick = SignupAction(onCreateAccount, uriHandler, viewModel))
                    // The back button appears only when the caller supplied onBackToLogin.
                    if (onBackToLogin != null) {
                        CreateAccountButton(label = "Voltar para entrar", onClick = onBackToLogin)
                    }
                }
            }
        }
    }

    // The heading, header flag and form are handed to the shared frame used by the sign-in
    // screens.
    ActivationFrame("Ativação de aparelho", showHeader, formContent)
}

/** O card do formulário: centralizado, com largura máxima de 480dp, e [spacing] entre os blocos. */
@Composable
internal fun FormCard(spacing: Dp, content: @Composable ColumnScope.() -> Unit) {
    // widthIn(max = 480dp) before fillMaxWidth caps the fill: in a 700dp-wide column the card is
    // 480dp, on a 360dp phone with 24dp side padding it is 312dp. The same 28dp shape is used for
    // clip and border so fill and outline share corners, and padding comes last so content sits
    // inside the border.
    Column(
        modifier = Modifier
            .widthIn(max = 480.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(28.dp))
            .background(Color.White.copy(alpha = 0.05f))
            .border(1.dp, Color.White.copy(alpha = 0.10f), RoundedCornerShape(28.dp))
            .padding(horizontal = 22.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.spacedBy(spacing),
        horizontalAlignment = Alignment.Start,
        content = content,
    )
}

/**
 * The frame of the sign-in screens: the logo strip on top ([showHeader]) and, under a green [heading],
 * the scrolling [formContent].
 */
@Composable
internal fun ActivationFrame(heading: String, showHeader: Boolean, formContent: @Composable () -> Unit) {
    // smallestScreenWidthDp does not change on rotation, so a device counts as wide in both
    // orientations; at 600dp or more the side padding drops to 0 because the 480dp card cap
    // already leaves margins around the centred card.
    val isWide = LocalConfiguration.current.smallestScreenWidthDp >= 600
    // Surface paints black under the whole screen, and the inner column lays GP.background over
    // it.
    Surface(modifier = Modifier.fillMaxSize(), color = GP.black) {
        Column(modifier = Modifier.fillMaxSize().background(GP.background)) {
            // Cabeçalho com o logo.
            if (showHeader) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(GP.strip)
                        // A faixa cobre a barra de status; o logo fica
                        // abaixo dela (respeita o inset do sistema).
                        .statusBarsPadding()
                        .padding(start = 20.dp, top = 20.dp, end = 20.dp, bottom = 18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Width follows from the fixed height: 64dp × 3.8057852 ≈ 243.6dp.
                    Image(
                        painter = painterResource(id = R.drawable.logo_meu_radio_comercial),
                        contentDescription = "Sintonia Modelo",
                        modifier = Modifier
                            .height(64.dp)
                            .aspectRatio(3.8057852f),
                    )
                }
                // A 1dp line separating the strip from the content, drawn only together with the
                // header.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(1.dp)
                        .background(Color.White.copy(alpha = 0.07f)),
                )
            }

            // Conteúdo rolável: começa no topo e rola quando o teclado sobe.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(
                        start = if (isWide) 0.dp else 24.dp,
                        top = 36.dp,
                        end = if (isWide) 0.dp else 24.dp,
                        bottom = 24.dp,
                    ),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(24.dp),
            ) {
                // The heading scrolls with the form because both sit in the same scrolling column.
                Text(
                    text = heading,
                    color = GP.green,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.6.sp,
                    textAlign = TextAlign.Center,
                )
                // Called after the heading, with the column's 24dp spacing between them.
                formContent()
            }
        }
    }
}

/**
 * Colour of the placeholder text in CodeField (and in the login fields).
 */
internal val Placeholder = Color(0xFF7F91A8)

/** Fundo do botão Conectar quando desabilitado. */
internal val DisabledConnect = Color(0xFF0F6B45)

/** Separador/linha sutil entre os blocos do card. */
@Suppress("FunctionName")
@Composable
internal fun Divider() {
    // Spans the full width of its parent; inside FormCard that is the card's width minus its 22dp
    // side padding.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Color.White.copy(alpha = 0.10f)),
    )
}

/**
 * Single-line field whose text is owned by the caller: value is shown as given and each edit goes
 * to onChange, so nothing changes on screen until the caller updates value. The keyboard is asked
 * for upper-case characters and shows a Done key that calls onDone.
 */
@Suppress("FunctionName")
@Composable
private fun CodeField(
    value: String,
    onChange: (String) -> Unit,
    onDone: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One shape for clip and border so the green outline follows the clipped background.
    val shape = RoundedCornerShape(18.dp)
    // Campo do código sempre destacado (verde): convida a digitar/colar.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        enabled = true,
        singleLine = true,
        cursorBrush = SolidColor(GP.green),
        textStyle = TextStyle(
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.sp,
        ),
        keyboardOptions = KeyboardOptions(
            capitalization = KeyboardCapitalization.Characters,
            keyboardType = KeyboardType.Text,
            imeAction = ImeAction.Done,
        ),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        modifier = modifier
            .height(56.dp)
            .clip(shape)
            .background(Color.White.copy(alpha = 0.08f))
            .border(2.dp, GP.green, shape),
        decorationBox = { inner ->
            Box(
                modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                // The placeholder shows only while the value is empty and disappears on the first
                // character.
                if (value.isEmpty()) {
                    Text(
                        text = "GA-XXXX-XXXX",
                        color = Placeholder,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 1.sp,
                    )
                }
                // The decoration box must call inner, which draws the editable text and cursor; it
                // is drawn after the placeholder, so it sits on top of it in the Box.
                inner()
            }
        },
    )
}

/** Botão grande "Colar" ao lado do campo. */
@Suppress("FunctionName")
@Composable
private fun PasteButton(onClick: () -> Unit) {
    // 56dp high like CodeField so both line up in the Row; 68dp wide, which is the width CodeField
    // gives up beside it.
    val shape = RoundedCornerShape(18.dp)
    Box(
        modifier = Modifier
            .width(68.dp)
            .height(56.dp)
            .tvFocus(shape)
            .clip(shape)
            .border(2.dp, GP.green, shape)
            .clickable(
                role = Role.Button,
                onClickLabel = "Colar o código da área de transferência",
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "Colar",
            color = GP.green,
            fontSize = 14.sp,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}

/**
 * Outlined full-width button reused for sign-up, "Sair da conta" and "Voltar para entrar" through
 * label. heightIn(min = 52dp) lets it grow taller if the label wraps, and the same 26dp shape is
 * used for clip and border.
 */
@Suppress("FunctionName")
@Composable
private fun CreateAccountButton(label: String = "Criar minha conta", onClick: () -> Unit) {
    val shape = RoundedCornerShape(26.dp)
    // Botão contornado (outline) — secundário ao "Conectar" preenchido.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .tvFocus(shape)
            .clip(shape)
            .border(2.dp, Color.White.copy(alpha = 0.35f), shape)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}
