package com.lorvinex.gestoraudio.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.R
import com.lorvinex.gestoraudio.ui.theme.GP

/** Linha de opção de escolha única; a selecionada ganha borda verde e o check. */
@Composable
fun MrcOption(text: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(Radius.md)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 52.dp)
            .tvFocus(shape)
            .clip(shape)
            .background(if (selected) GP.RedSoft else GP.Surface)
            .border(if (selected) 2.dp else 1.dp, if (selected) GP.Green else GP.BorderMid, shape)
            .selectable(selected = selected, role = Role.RadioButton, onClick = onClick)
            .padding(horizontal = Spacing.md, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
    ) {
        Text(text, Modifier.weight(1f), color = GP.TextPrimary, fontSize = 15.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium)
        Icon(
            painterResource(R.drawable.ic_mrc_check), null, Modifier.size(20.dp),
            tint = if (selected) GP.Green else Color.Transparent,
        )
    }
}
