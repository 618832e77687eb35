/*
 * Builds the app's dark Material 3 theme. A Montserrat font family is applied to a copy of the
 * default typography scale, and a dark color scheme maps the GP palette onto Material roles.
 * GestorAudioTheme then hands both of these to MaterialTheme for its content.
 */
package com.lorvinex.gestoraudio.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.lorvinex.gestoraudio.R

/** Montserrat nos cinco pesos de R.font. */
private val Montserrat = FontFamily(
    Font(R.font.montserrat_regular, FontWeight.Normal),
    Font(R.font.montserrat_medium, FontWeight.Medium),
    Font(R.font.montserrat_semibold, FontWeight.SemiBold),
    Font(R.font.montserrat_bold, FontWeight.Bold),
    Font(R.font.montserrat_extrabold, FontWeight.ExtraBold),
)

/**
 * Only the font family is swapped, so each style keeps the base style's size, weight, line height
 * and letter spacing.
 */
private fun TextStyle.montserrat() = copy(fontFamily = Montserrat)

/** Escala tipográfica padrão do Material 3, toda em Montserrat. */
private val MrcTypography = Typography().run {
    // Inside run, the receiver is Material's default Typography. Each of its fifteen styles is
    // passed through montserrat and into a new Typography.
    Typography(
        displayLarge = displayLarge.montserrat(), displayMedium = displayMedium.montserrat(),
        displaySmall = displaySmall.montserrat(), headlineLarge = headlineLarge.montserrat(),
        headlineMedium = headlineMedium.montserrat(), headlineSmall = headlineSmall.montserrat(),
        titleLarge = titleLarge.montserrat(), titleMedium = titleMedium.montserrat(),
        titleSmall = titleSmall.montserrat(), bodyLarge = bodyLarge.montserrat(),
        bodyMedium = bodyMedium.montserrat(), bodySmall = bodySmall.montserrat(),
        labelLarge = labelLarge.montserrat(), labelMedium = labelMedium.montserrat(),
        labelSmall = labelSmall.montserrat(),
    )
}

/** Esquema escuro montado a partir da paleta [GP]. */
private val MrcColors = darkColorScheme(
    primary = GP.Green,
    onPrimary = GP.OnAccent,
    secondary = GP.Amber,
    onSecondary = GP.OnAccent,
    background = GP.NavyDeep,
    onBackground = GP.TextPrimary,
    surface = GP.Navy,
    onSurface = GP.TextPrimary,
    surfaceVariant = GP.NavyMid,
    onSurfaceVariant = GP.TextSecondary,
    surfaceContainerLow = GP.NavyMid,
    surfaceContainer = GP.NavyMid,
    surfaceContainerHigh = GP.Navy,
    outline = GP.BorderMid,
)

/** Tema do app: Material 3 escuro com as cores de [GP] e a fonte Montserrat. */
@Composable
fun GestorAudioTheme(content: @Composable () -> Unit) {
    // Roles that MrcColors leaves unset keep darkColorScheme's defaults. Inside content,
    // MaterialTheme.colorScheme and MaterialTheme.typography return these values.
    MaterialTheme(colorScheme = MrcColors, typography = MrcTypography, content = content)
}
