/*
 * Draws a round avatar. The decoded picture is cached per path and file modification time, so a
 * new file saved under an unchanged path is decoded again, and every other recomposition reuses
 * the cached bitmap.
 */
package com.jalrotro.app

import android.graphics.BitmapFactory
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.*
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.*
import java.io.File

/** 圆形头像：path 的图片；没有或读不出时画渐变圆和 letter。 */
@Composable
fun Avatar(path: String, letter: String, size: Dp, top: Color, bot: Color) {
    // An empty path skips decoding entirely. A missing or undecodable file gives null from
    // decodeFile, and that selects the gradient fallback below.
    val img = remember(path, File(path).lastModified()) { if (path.isEmpty()) null else BitmapFactory.decodeFile(path)?.asImageBitmap() }
    val m = Modifier.size(size).clip(CircleShape)
    if (img != null) Image(img, letter, m, contentScale = ContentScale.Crop)
    else Box(m.background(Brush.verticalGradient(listOf(top, bot))), contentAlignment = Alignment.Center) {
        // The letter scales with the circle: at 34.dp it is 34 × 0.42 = 14.28sp.
        Text(letter, color = Color.White, fontSize = (size.value * 0.42f).sp, fontWeight = FontWeight.Bold)
    }
}
