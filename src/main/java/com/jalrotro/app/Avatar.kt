package com.jalrotro.app

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/** 圆形头像：path 处的图片；path 为空或读不出时画 top→bot 渐变圆和 letter。 */
@Composable
fun Avatar(path: String, letter: String, size: Dp, top: Color, bot: Color) {
    val img = remember(path) { if (path.isEmpty()) null else BitmapFactory.decodeFile(path)?.asImageBitmap() }
    val m = Modifier.size(size).clip(CircleShape)
    if (img != null) Image(img, letter, m, contentScale = ContentScale.Crop)
    else Box(m.background(Brush.verticalGradient(listOf(top, bot))), contentAlignment = Alignment.Center) {
        Text(letter, color = Color.White, fontSize = (size.value * 0.42f).sp, fontWeight = FontWeight.Bold)
    }
}
