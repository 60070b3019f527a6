package com.jalrotro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = Api(this)
        val skins = SkinStore(this)
        val avatarHerState = mutableStateOf(skins.path("her") ?: "")
        val avatarMeState = mutableStateOf(skins.path("me") ?: "")
        setContent { ChatScreen(api, avatarHerState, avatarMeState) }
    }
}

@Composable
fun ChatScreen(api: Api, avatarHerState: MutableState<String>, avatarMeState: MutableState<String>) {
    val g = glass()
    val msgs by remember { mutableStateOf(emptyList<ChatMessage>()) }
    var input by remember { mutableStateOf("") }
    val list = rememberLazyListState()
    val bar = Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(g.glassTop, g.glassBot))).padding(12.dp, 8.dp)
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(g.gradTop, g.gradMid, g.gradEnd)))) {
        Box(Modifier.offset((-70).dp, 90.dp).size(230.dp).background(g.blob1, CircleShape))
        Box(Modifier.align(Alignment.CenterEnd).offset(80.dp).size(250.dp).background(g.blob2, CircleShape))
        Box(Modifier.align(Alignment.BottomStart).offset(50.dp, (-110).dp).size(190.dp).background(g.blob3, CircleShape))
        Column(Modifier.fillMaxSize().systemBarsPadding().imePadding()) {
            Row(bar, verticalAlignment = Alignment.CenterVertically) {
                Avatar(avatarHerState.value, "茵", 34.dp, HER_AV_TOP, HER_AV_BOT)
                Spacer(Modifier.width(8.dp))
                Text("她", Modifier.weight(1f), color = g.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            val item = ChatMessageItem(msgs, avatarHerState, avatarMeState)
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), list, PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                items(msgs.size) { i -> item(this, i) }
            }
            Row(bar, verticalAlignment = Alignment.CenterVertically) {
                TextField(input, { input = it }, Modifier.weight(1f), placeholder = { Text("说点什么…") }, shape = RoundedCornerShape(22.dp),
                    colors = TextFieldDefaults.colors(focusedContainerColor = g.field, unfocusedContainerColor = g.field,
                        focusedIndicatorColor = Color.Transparent, unfocusedIndicatorColor = Color.Transparent))
                Spacer(Modifier.width(8.dp))
                Pill("发送", if (input.isBlank()) g.sendOff else g.myBot, if (input.isBlank()) g.subInk else Color.White) {}
            }
        }
    }
}

/** 圆角小按钮：顶栏、面板和发送键共用。 */
@Composable
fun Pill(text: String, bg: Color = glass().card, fg: Color = glass().ink, onClick: () -> Unit) {
    Text(text, Modifier.clip(RoundedCornerShape(50)).background(bg).clickable(onClick = onClick).padding(14.dp, 9.dp), color = fg, fontSize = 14.sp)
}
