package com.jalrotro.app

import androidx.compose.ui.graphics.Color

/** 状态/徽章色调：bg / fg / icon。 */
private data class Tone(val bg: Color, val fg: Color, val icon: String)
