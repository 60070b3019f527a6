package com.jalrotro.app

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
