package com.lorvinex.gestoraudio.ui.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Paleta central de cores e gradientes do app.
 */
object GP {

    // ── Cores raiz ──────────────────────────────────────────────────────────
    val Navy = Color(0xFF0B2D4A)        // início do gradiente de fundo
    val NavyMid = Color(0xFF071F35)     // meio do gradiente de fundo
    val NavyDeep = Color(0xFF051728)    // fim do gradiente de fundo
    val Strip = Color(0xFF001529)
    val Green = Color(0xFF00C853)
    val GreenDim = Color(0xFF00963D)
    val Amber = Color(0xFFFFB020)
    val SlateBlue = Color(0xFF6B7C93)
    val OnAccent = Navy                 // texto escuro sobre fundos de acento

    // ── Aliases ─────────────────────────────────────────────────────────────
    val Red = Green                     // "Red" carrega o acento verde
    val RedDim = GreenDim
    /**
     * Alpha 0x26 is 38/255, about 15%; RedGlow's 0x14 is about 8%.
     */
    val RedSoft = Color(0x2600C853)
    val RedGlow = Color(0x1400C853)
    val Black = NavyDeep

    // ── Superfícies em branco translúcido ───────────────────────────────────
    val Surface = Color(0x0DFFFFFF)
    /**
     * Alphas step up: 0x0D ≈ 5%, 0x12 ≈ 7%, 0x1A ≈ 10% white.
     */
    val SurfaceMid = Color(0x12FFFFFF)
    val SurfaceHigh = Color(0x1AFFFFFF)

    /**
     * Same value as Surface, kept under its own name.
     */
    val Card = Surface

    val Field = Color(0x0FFFFFFF)

    // Bordas/divisas: branco com alpha.
    val Border = Color(0x14FFFFFF)
    val BorderMid = Color(0x1FFFFFFF)
    /**
     * 0x33 is 51/255, 20% white, stronger than Border (≈ 8%) and BorderMid (≈ 12%).
     */
    val FieldBorder = Color(0x33FFFFFF)

    // ── Texto ───────────────────────────────────────────────────────────────
    val TextPrimary = Color(0xFFFFFFFF)
    val TextTertiary = Color(0xFFB7C3D2)
    val TextSecondary = Color(0xFF9FB0C4)
    /**
     * Same value as SlateBlue.
     */
    val TextMuted = SlateBlue

    val FieldLabel = Color(0xFFD5DDE7)

    // ── Pílulas de status ───────────────────────────────────────────────────
    val Online = Green
    /**
     * Offline and Warning share Amber, so the two pills look alike.
     */
    val Offline = Amber
    val Warning = Amber
    val Syncing = Color(0xFFFFFFFF)
    val OfflineNeutral = Color(0xFFC5D0DD)

    // ── Brushes de cena/superfície ──────────────────────────────────────────
    // Gradiente de fundo derivado das 3 raízes de fundo (navy → meio → profundo).
    val Background = Brush.verticalGradient(
        0.00f to Navy,
        0.55f to NavyMid,
        1.00f to NavyDeep,
    )

    val PanelGradient = Brush.linearGradient(
        0.00f to Color(0xFF12426B),
        0.60f to Navy,
        1.00f to Color(0xFF08233B),
    )

    /**
     * Starts at the green accent with alpha 0x57, about 34%, before fading to Navy.
     */
    val PanelAdGradient = Brush.linearGradient(
        0.00f to Color(0x5700C853),
        0.62f to Navy,
        1.00f to Color(0xFF08233B),
    )

    val CardGradient = Brush.verticalGradient(
        listOf(Color(0x12FFFFFF), Color(0x0AFFFFFF)),
    )

    val RedAccentGradient = Brush.verticalGradient(
        listOf(Color(0x2200C853), Color(0x0800C853)),
    )

    // ── Os mesmos valores com os nomes em camelCase que as telas leem ───────
    // (JvmName: no bytecode, getGreen() e os demais já são os getters dos nomes em PascalCase.)
    @get:JvmName("camelNavy") val navy get() = Navy
    @get:JvmName("camelNavyMid") val navyMid get() = NavyMid
    @get:JvmName("camelNavyDeep") val navyDeep get() = NavyDeep
    @get:JvmName("camelStrip") val strip get() = Strip
    @get:JvmName("camelGreen") val green get() = Green
    @get:JvmName("camelAmber") val amber get() = Amber
    @get:JvmName("camelOnAccent") val onAccent get() = OnAccent
    @get:JvmName("camelBlack") val black get() = Black
    @get:JvmName("camelSurface") val surface get() = Surface
    @get:JvmName("camelSurfaceHigh") val surfaceHigh get() = SurfaceHigh
    @get:JvmName("camelBorder") val border get() = Border
    @get:JvmName("camelBorderMid") val borderMid get() = BorderMid
    @get:JvmName("camelTextPrimary") val textPrimary get() = TextPrimary
    @get:JvmName("camelTextTertiary") val textTertiary get() = TextTertiary
    @get:JvmName("camelTextSecondary") val textSecondary get() = TextSecondary
    @get:JvmName("camelTextMuted") val textMuted get() = TextMuted
    @get:JvmName("camelFieldLabel") val fieldLabel get() = FieldLabel
    @get:JvmName("camelBackground") val background get() = Background
}
