/*
 * Two fixed colour palettes, light and dark, for a translucent glass look: a gradient backdrop,
 * soft floating colour spots and frosted panels. GlassC is only a bundle of named colours. glass()
 * picks the palette from the system theme at composition time, so it can only be called from
 * composable code. The colours after the palettes are shared by both themes.
 */
package com.jalrotro.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 半透明玻璃效果：精致渐变底 + 柔和浮光色斑 + 毛玻璃面板。
data class GlassC(
    val isDark: Boolean,
    val gradTop: Color,
    val gradMid: Color,
    val gradEnd: Color,
    val blob1: Color,
    val blob2: Color,
    val blob3: Color,
    val glassTop: Color,
    val glassBot: Color,
    val sheetTop: Color,
    val sheetBot: Color,
    val ink: Color,
    val subInk: Color,
    val faintInk: Color,
    val bubbleTop: Color,
    val bubbleBot: Color,
    val myTop: Color,
    val myBot: Color,
    val card: Color,
    val cardLine: Color,
    val barTrack: Color,
    val field: Color,
    val grab: Color,
    val closeBtn: Color,
    val sendOff: Color,
)

/**
 * Most of the glass, sheet, bubble, card and blob colours carry a partial alpha in their top ARGB
 * byte, so the gradient and spots behind them show through.
 */
val LightGlass = GlassC(
    isDark = false,
    gradTop = Color(0xFFFDEBF3), gradMid = Color(0xFFEDE7FB), gradEnd = Color(0xFFE0F0FB),
    blob1 = Color(0x55FF9EC7), blob2 = Color(0x559DB8FF), blob3 = Color(0x4DB6F0D8),
    glassTop = Color(0xCCFFFFFF), glassBot = Color(0x99FFFFFF),
    sheetTop = Color(0xF2FFFFFF), sheetBot = Color(0xF2F4EEFB),
    ink = Color(0xFF2A2438), subInk = Color(0xFF6E6680), faintInk = Color(0xFFA39CB2),
    bubbleTop = Color(0xEEFFFFFF), bubbleBot = Color(0xDDF6F1FC),
    myTop = Color(0xFFE0669A), myBot = Color(0xFFB25ACF),
    card = Color(0xB3FFFFFF), cardLine = Color(0x33A08CC0), barTrack = Color(0x22806AA0),
    field = Color(0xE6FFFFFF), grab = Color(0x44403656), closeBtn = Color(0x1A403656),
    sendOff = Color(0xFFD9D3E3),
)

/**
 * This has the same fields as LightGlass, with isDark set to true and darker bases, so callers can
 * switch palettes without branching on each colour.
 */
val DarkGlass = GlassC(
    isDark = true,
    gradTop = Color(0xFF1E1828), gradMid = Color(0xFF17162A), gradEnd = Color(0xFF101C26),
    blob1 = Color(0x44B0457A), blob2 = Color(0x443B5BB0), blob3 = Color(0x3332806A),
    glassTop = Color(0xCC2A2536), glassBot = Color(0x99221E2C),
    sheetTop = Color(0xF22B2638), sheetBot = Color(0xF21D1A28),
    ink = Color(0xFFF1ECF8), subInk = Color(0xFFB4ABC6), faintInk = Color(0xFF7D7590),
    bubbleTop = Color(0xEE3A3449), bubbleBot = Color(0xDD2F2A3C),
    myTop = Color(0xFFB84D7F), myBot = Color(0xFF7E3FA0),
    card = Color(0x14FFFFFF), cardLine = Color(0x33FFFFFF), barTrack = Color(0x26FFFFFF),
    field = Color(0xE6332D40), grab = Color(0x55FFFFFF), closeBtn = Color(0x22FFFFFF),
    sendOff = Color(0xFF4A4458),
)

/** The current palette: dark when the system is dark. */
@Composable
fun glass(): GlassC = if (isSystemInDarkTheme()) DarkGlass else LightGlass

/**
 * glass() does not choose these top and bottom pairs or STAR, so they look the same in the light
 * and dark themes.
 */
val HER_AV_TOP = Color(0xFFFF9EC7)
val HER_AV_BOT = Color(0xFFC77DFF)
val MY_AV_TOP = Color(0xFF7FC8FF)
val MY_AV_BOT = Color(0xFF5B7CFA)
val STAR = Color(0xFFFFC94D)
