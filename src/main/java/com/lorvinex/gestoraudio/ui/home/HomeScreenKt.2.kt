package com.lorvinex.gestoraudio.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.components.MrcMarqueeText
import com.lorvinex.gestoraudio.ui.theme.GP

// Draws the line with the next ad title, or a placeholder text when the info is
// unavailable. Nothing is drawn when the title is blank, the place is closed or
// playback is paused, unless the info is unavailable.

@Composable
private fun NextAdLine(ui: HomeUiState, unavailable: Boolean = false) {
    if (!unavailable && (ui.nextAdTitle.isBlank() || ui.closedNow || ui.paused)) return
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // contentDescription is null, so accessibility services skip the icon and the text beside
        // it carries the meaning.
        Icon(
            painter = painterResource(id = R.drawable.ic_mrc_megaphone),
            contentDescription = null,
            modifier = Modifier.size(14.dp),
            tint = GP.textSecondary
        )
        Spacer(Modifier.width(8.dp))
        // The placeholder takes the title's place, so both states share the same prefix, colour
        // span and layout.
        val title = if (unavailable) "Informação indisponível" else ui.nextAdTitle
        val text = buildAnnotatedString {
            append("Próximo anúncio · ")
            // Only the title gets its own colour span; the fixed prefix and separator carry no
            // span inside the annotated string.
            withStyle(SpanStyle(color = GP.fieldLabel)) {
                append(title)
            }
        }
        MrcMarqueeText(text = text, color = GP.textSecondary, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}
