/*
 * Shows a centered, full-width status line with 14 dp padding. It uses the theme's error color
 * when isError is true and GP.Green otherwise, so one composable serves both error and non-error
 * messages.
 */
package com.lorvinex.gestoraudio.ui.account

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorvinex.gestoraudio.ui.theme.GP

/**
 * Both values are fixed at construction, so changing the message or its color needs a new
 * instance.
 */
class ErrorMessage(
    private val isError: Boolean,
    private val text: String,
) : @Composable () -> Unit {
        @Composable
        override fun invoke() {
            Text(
                text = text,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(14.dp),
                color = if (isError) MaterialTheme.colorScheme.error else GP.Green,
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )
        }
    }
