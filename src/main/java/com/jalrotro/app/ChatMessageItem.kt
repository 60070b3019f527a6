/*
 * Renders one chat row inside a lazy list. invoke looks up the message at the given index and
 * draws it as a rounded bubble with a gradient fill, decorative glyphs and a time stamp
 * underneath. Rows whose message has isSelf false are aligned to the end, with the avatar from
 * avatarMeState on the right. All other rows are aligned to the start, with the avatar from
 * avatarHerState on the left. Both avatar states are read during composition, so changing their
 * values recomposes the visible rows.
 */
package com.jalrotro.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the message list and two avatar states that every row shares; the same instance is invoked
 * once per list index.
 */
class ChatMessageItem(
    private val items: List<ChatMessage>,
    private val avatarHerState: MutableState<String>,
    private val avatarMeState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or the list lookup throws.
        val m = items[index]
        // mine is the inverse of isSelf, and it alone decides the alignment, bubble shape,
        // colours, glyph positions and avatar side below.
        val mine = !m.isSelf
        Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
            if (!mine) {
                Box {
                    Avatar(avatarHerState.value, "茵", 38.dp, HER_AV_TOP, HER_AV_BOT)
                    Text("🐾", Modifier.align(Alignment.BottomEnd).offset(6.dp, 4.dp), fontSize = 12.sp)
                }
                Spacer(Modifier.width(7.dp))
            }
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
                Box {
                    // The sharp 6.dp corner is the bottom corner on the row's own side: bottom-end
                    // when mine is true, bottom-start otherwise.
                    val shape = if (mine) RoundedCornerShape(18.dp, 18.dp, 6.dp, 18.dp)
                    else RoundedCornerShape(18.dp, 18.dp, 18.dp, 6.dp)
                    val bg = if (mine) Brush.verticalGradient(listOf(glass().myTop, glass().myBot))
                    else Brush.verticalGradient(listOf(glass().bubbleTop, glass().bubbleBot))
                    // Width is capped at 258.dp so long text wraps; clip comes before background
                    // so the gradient is cut to the rounded shape.
                    Box(Modifier.widthIn(max = 258.dp).clip(shape).background(bg).padding(horizontal = 13.dp, vertical = 9.dp)) {
                        // Media-only messages get a placeholder label
                        val stub = m.hasMedia && m.text.isBlank()
                        // A message that has media and non-blank text shows only its text; the
                        // label appears only when the text is empty or whitespace.
                        val shown = if (stub) "[图片/语音]" else m.text
                        Text(shown, color = if (mine) Color.White else if (stub) glass().subInk else glass().ink, fontSize = 15.sp, lineHeight = 21.sp)
                    }
                    // The star sits 7.dp outside the top corner on the row's side, so it overlaps
                    // the bubble edge.
                    Text("✦", Modifier.align(if (mine) Alignment.TopEnd else Alignment.TopStart).offset(if (mine) 7.dp else (-7).dp, (-7).dp),
                        color = STAR, fontSize = 12.sp)
                    if (!mine) {
                        Text("🐱", Modifier.align(Alignment.BottomEnd).offset(10.dp, 8.dp), fontSize = 16.sp)
                        Text("✨", Modifier.align(Alignment.BottomStart).offset((-7).dp, 6.dp), fontSize = 10.sp)
                    } else {
                        Text("🐾", Modifier.align(Alignment.BottomStart).offset((-9).dp, 7.dp), fontSize = 14.sp)
                    }
                }
                // The time stamp follows the Column's horizontal alignment, so it lines up under
                // the bubble's outer edge.
                Text(fmtTime(m.time), Modifier.padding(start = 2.dp, top = 2.dp, end = 2.dp), color = glass().subInk, fontSize = 10.sp)
            }
            // The trailing avatar mirrors the leading one, with the same 7.dp gap and 38.dp size.
            if (mine) {
                Spacer(Modifier.width(7.dp))
                Avatar(avatarMeState.value, "鱼", 38.dp, MY_AV_TOP, MY_AV_BOT)
            }
        }
    }
}
