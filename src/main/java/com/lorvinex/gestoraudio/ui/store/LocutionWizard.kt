/*
 * Runs a six-step Compose wizard that collects a voice-over request for a store product and turns
 * the answers into a text briefing. LocutionWizard keeps the current step and every answer in
 * saveable state. It enables the forward button only when the current step's required answers are
 * filled. On the last step it builds the briefing and passes it to onFinish, together with a key
 * from StoreLogic.briefingFieldKey and the trimmed store name. Title, Hint, Options and
 * LabeledField draw the step bodies.
 */
package com.lorvinex.gestoraudio.ui.store

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorvinex.gestoraudio.core.store.StoreLogic
import com.lorvinex.gestoraudio.data.models.network.StoreProductDto
import com.lorvinex.gestoraudio.ui.components.MrcFieldLabel
import com.lorvinex.gestoraudio.ui.components.MrcOption
import com.lorvinex.gestoraudio.ui.components.MrcPrimaryButton
import com.lorvinex.gestoraudio.ui.components.MrcSecondaryButton
import com.lorvinex.gestoraudio.ui.components.MrcStepProgress
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Step count shown by the progress bar. The steps are indexed 0 to 5, and step 5 is reached
 * through the else branches and the step == 5 checks, so changing this value means changing those
 * too.
 */
private const val TOTAL = 6

/**
 * The chosen label itself is stored and written into the briefing, so the text shown on each
 * option is exactly the text sent.
 */
private val TIPOS = listOf("Promoção de ofertas", "Divulgação de produto", "Anúncio institucional",
    "Chamada de atenção", "Convite para evento", "Comunicado da loja")
private val VOZES = listOf("Feminina", "Masculina")
private val EMOCOES = listOf("Animada e alegre", "Urgente e chamativa", "Séria e profissional",
    "Sofisticada e elegante", "Amigável e acolhedora", "Calma e informativa")
private val RITMOS = listOf("Lento e pausado", "Natural e conversacional", "Dinâmico", "Rápido e intenso")
private val INTENSIDADES = listOf("Suave", "Moderada", "Marcante")
private val DURACOES = listOf("15 segundos", "20 segundos", "30 segundos", "45 segundos", "60 segundos")
private val TRILHAS = listOf("Somente voz", "Trilha animada", "Trilha corporativa", "Trilha emocionante")

@Composable
fun LocutionWizard(product: StoreProductDto, onExit: () -> Unit,
                   onFinish: (String, String, String) -> Unit) {
    // Every answer starts as an empty string, which means nothing has been chosen yet.
    // rememberSaveable keeps the step and the answers across configuration changes.
    var step by rememberSaveable { mutableIntStateOf(0) }
    var tipo by rememberSaveable { mutableStateOf("") }
    var voz by rememberSaveable { mutableStateOf("") }
    var emocao by rememberSaveable { mutableStateOf("") }
    var ritmo by rememberSaveable { mutableStateOf("") }
    var intens by rememberSaveable { mutableStateOf("") }
    var dur by rememberSaveable { mutableStateOf("") }
    var trilha by rememberSaveable { mutableStateOf("") }
    var loja by rememberSaveable { mutableStateOf("") }
    var oferta by rememberSaveable { mutableStateOf("") }
    var extra by rememberSaveable { mutableStateOf("") }
    // Products with a fixed length skip the duration choice
    val fixedDuration = product.maxSeconds > 0

    // Gates the forward button for the current step. Choice steps only need a non-empty selection.
    // The last step uses isNotBlank, so a store name made only of spaces keeps the button
    // disabled, and extra is never required.
    val canContinue = when (step) {
        0 -> tipo.isNotEmpty(); 1 -> voz.isNotEmpty(); 2 -> emocao.isNotEmpty()
        3 -> ritmo.isNotEmpty() && intens.isNotEmpty()
        // This reads as fixedDuration || dur.isNotEmpty(). For a product with maxSeconds 30, only
        // a trilha is needed. For a product with maxSeconds 0, both a duration and a trilha are
        // needed.
        4 -> !(!fixedDuration && dur.isEmpty()) && trilha.isNotEmpty()
        else -> loja.isNotBlank() && oferta.isNotBlank()
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Text("Configure sua locução", color = GP.textPrimary, fontSize = 24.sp,
            fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(10.dp))
        MrcStepProgress(currentStep = step, stepCount = TOTAL)
        Spacer(Modifier.height(14.dp))

        // weight(1f) gives the scrolling body whatever height the title, progress bar and button
        // row leave, so the buttons stay at the bottom.
        Column(modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(10.dp)) {
            when (step) {
                0 -> { Title("Tipo de anúncio"); Options(TIPOS, tipo) { tipo = it } }
                1 -> { Title("Escolha a voz"); Options(VOZES, voz) { voz = it }
                    Hint("A voz escolhida vai para a equipe de produção junto com o seu pedido.") }
                2 -> { Title("Emoção e interpretação"); Options(EMOCOES, emocao) { emocao = it } }
                3 -> { Title("Ritmo da locução"); Options(RITMOS, ritmo) { ritmo = it }
                    Spacer(Modifier.height(6.dp)); Title("Intensidade")
                    Options(INTENSIDADES, intens) { intens = it } }
                4 -> {
                    // The duration options are drawn only when the product has no fixed length,
                    // matching the check in canContinue and in the briefing.
                    if (!fixedDuration) { Title("Duração do áudio"); Options(DURACOES, dur) { dur = it }
                        Spacer(Modifier.height(6.dp)) }
                    Title("Trilha"); Options(TRILHAS, trilha) { trilha = it }
                    Hint("A trilha é uma escolha de produção: a equipe a aplica ao montar o áudio. A voz sozinha não garante música de fundo.")
                }
                else -> { Title("Informações do anúncio")
                    LabeledField("Nome da loja", loja) { loja = it }
                    LabeledField("Oferta ou mensagem principal", oferta, 350, multiline = true) { oferta = it }
                    LabeledField("Informações adicionais (opcional)", extra, 150, multiline = true) { extra = it }
                }
            }
            Spacer(Modifier.height(8.dp))
        }

        Spacer(Modifier.height(10.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // On the first step Back leaves the wizard through onExit. On any other step it moves
            // back one step, and the answers already given are kept.
            MrcSecondaryButton(text = "Voltar", onClick = {
                if (step == 0) onExit() else step -= 1
            }, height = 56.dp)
            // Below step 5 the button only advances. On step 5 it builds the briefing and finishes
            // instead.
            MrcPrimaryButton(text = if (step == 5) "Revisar solicitação" else "Continuar", enabled = canContinue,
                modifier = Modifier.weight(1f), onClick = {
                if (step < 5) step += 1
                else {
                    val key = StoreLogic.briefingFieldKey(product)
                    // Writes one "label: value" line per answer and adds the duration line only
                    // for products without a fixed length. The main message is written without a
                    // trailing newline, so the optional extra text adds its own leading newline.
                    // For example, a blank extra makes "Mensagem principal: …" the last line, with
                    // nothing after it.
                    val briefing = buildString {
                        appendLine("Tipo de anúncio: $tipo")
                        appendLine("Voz: $voz")
                        appendLine("Emoção e interpretação: $emocao")
                        appendLine("Ritmo: $ritmo (intensidade $intens)")
                        if (!fixedDuration) appendLine("Duração: $dur")
                        appendLine("Trilha: $trilha")
                        appendLine("Nome da loja: ${loja.trim()}")
                        append("Mensagem principal: ${oferta.trim()}")
                        if (extra.isNotBlank()) append("\nInformações adicionais: ${extra.trim()}")
                    }
                    // The trimmed store name is passed separately as well as inside the briefing.
                    onFinish(key, briefing, loja.trim())
                }
            })
        }
    }
}

@Composable private fun Title(text: String) {
    Text(text, color = GP.textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
}

@Composable private fun Hint(text: String) {
    Text(text, color = GP.textTertiary, fontSize = 13.sp)
}

@Composable private fun Options(items: List<String>, selected: String, onSelect: (String) -> Unit) {
    // The selection matches by string equality, so the empty initial value leaves every option
    // unselected.
    for (item in items) MrcOption(text = item, selected = selected == item, onClick = { onSelect(item) })
}

@Composable private fun LabeledField(label: String, value: String, maxLength: Int = 120,
                                     multiline: Boolean = false, onChange: (String) -> Unit) {
    Column {
        MrcFieldLabel(label)
        // An edit longer than maxLength is dropped whole rather than cut down. For example,
        // pasting text that would make a 150-limit field 151 characters long leaves the old value
        // in place. The store name uses the default of 120.
        OutlinedTextField(value = value, onValueChange = { if (it.length <= maxLength) onChange(it) },
            modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
            singleLine = !multiline, minLines = if (multiline) 3 else 1,
            shape = RoundedCornerShape(14.dp))
    }
}
