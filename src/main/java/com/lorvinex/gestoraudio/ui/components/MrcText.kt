package com.lorvinex.gestoraudio.ui.components

import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.core.schedule.ProgrammingTimeline
import com.lorvinex.gestoraudio.ui.theme.GP

/** Texto de uma linha que rola sozinho (marquee) quando não cabe na largura. */
@Composable
fun MrcMarqueeText(
    text: AnnotatedString,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
) {
    Text(
        text,
        modifier = Modifier.basicMarquee(),
        color = color,
        fontSize = fontSize,
        fontWeight = fontWeight,
        letterSpacing = letterSpacing,
        lineHeight = lineHeight,
        softWrap = false,
        maxLines = 1,
    )
}

/** Versão de [MrcMarqueeText] para texto simples. */
@Composable
fun MrcMarqueeText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
) = MrcMarqueeText(AnnotatedString(text), color, fontSize, fontWeight, lineHeight, letterSpacing)

/** Rótulo de exibição do tipo de conteúdo (MÚSICA, VINHETA…), o mesmo da linha do tempo. */
fun mrcTypeLabel(type: String): String = ProgrammingTimeline.tag(type)

/** Forma de extensão de [mrcTypeLabel]. */
@JvmName("mrcTypeLabelOf")
fun String.mrcTypeLabel(): String = ProgrammingTimeline.tag(this)

/** Rótulo de campo de formulário. */
@Composable
fun MrcFieldLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(bottom = 6.dp),
        color = GP.FieldLabel,
        fontSize = 13.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
