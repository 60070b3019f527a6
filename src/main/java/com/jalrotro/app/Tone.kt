/*
 * Draws a status or badge tag as a rounded text chip, taking its colors and leading icon from a
 * fixed table keyed by tone string.
 */
package com.jalrotro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.*

/** 状态/徽章色调：bg / fg / icon。 */
private data class Tone(val bg: Color, val fg: Color, val icon: String)

/**
 * Only these three keys match; any other string misses here.
 */
private val TONES = mapOf(
    "normal" to Tone(Color(0xFFE4ECFA), Color(0xFF2C5AA0), "●"),
    "good" to Tone(Color(0xFFE0F4E6), Color(0xFF1F7A45), "✓"),
    "off" to Tone(Color(0xFFEAE8EE), Color(0xFF6A6475), "○"),
)

/** 按色调画标签；未知色调按 normal。 */
@Composable
fun ToneTag(tone: String, text: String, sub: String) {
    // getValue cannot throw, because "normal" is always present in TONES.
    val t = TONES[tone] ?: TONES.getValue("normal")
    // Clip comes before background so the fill follows the rounded corners, and padding comes last
    // so it sits inside the fill.
    Text("${t.icon} $text  $sub", Modifier.clip(RoundedCornerShape(12.dp)).background(t.bg).padding(10.dp, 6.dp), color = t.fg, fontSize = 14.sp)
}
