/*
 * Hosts the chat screen. The activity builds one Api and one SkinStore, keeps both avatar paths as
 * state, and registers one image picker per side. ChatScreen pings once, then refetches recent
 * messages every three seconds while online. It also opens bottom sheets for status, usage and
 * settings. Settings writes the address and token into Api and passes its ping result back as
 * ChatScreen's online flag, which starts or stops the polling. Every network call goes through io,
 * so composition never waits on the network.
 */
package com.jalrotro.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.*
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.foundation.shape.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.*
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.*
import kotlinx.coroutines.*

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This single Api instance is shared by ChatScreen, Settings and the sheets, so addresses
        // set in Settings apply to polling and sending at once.
        val api = Api(this)
        val skins = SkinStore(this)
        // neverEqualPolicy: a new picture saved under the same path still redraws the avatar.
        val avatarHerState = mutableStateOf(skins.path("her") ?: "", neverEqualPolicy())
        val avatarMeState = mutableStateOf(skins.path("me") ?: "", neverEqualPolicy())
        // Registration happens in onCreate because activity-result launchers must be registered
        // before the activity starts. A cancelled pick delivers a null uri, which leaves the
        // avatar state untouched. A save result that is null does the same.
        val pickers = mapOf("her" to avatarHerState, "me" to avatarMeState).mapValues { (name, state) ->
            registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                uri?.let { skins.save(name, it) }?.let { state.value = it }
            }
        }
        // The pick callback takes "her" or "me". getValue throws for any other key.
        setContent { ChatScreen(api, avatarHerState, avatarMeState) { pickers.getValue(it).launch("image/*") } }
    }
}

@Composable
fun ChatScreen(api: Api, avatarHerState: MutableState<String>, avatarMeState: MutableState<String>, pick: (String) -> Unit) {
    val g = glass()
    val scope = rememberCoroutineScope()
    // Polling is gated by this flag. It is set by the first ping and by every later connect in
    // Settings.
    var online by remember { mutableStateOf(false) }
    var msgs by remember { mutableStateOf(emptyList<ChatMessage>()) }
    var input by remember { mutableStateOf("") }
    // An empty string means no sheet is open. "set", "status" and "usage" select one; any other
    // value shows nothing.
    var sheet by remember { mutableStateOf("") }
    val list = rememberLazyListState()
    LaunchedEffect(Unit) { online = io { api.ping() } }
    // Keyed on online, the effect is cancelled and restarted whenever the flag flips. A true value
    // starts the loop again after a reconnect, and a false value ends it.
    LaunchedEffect(online) {
        while (online) {
            // Each poll replaces the whole list, so the screen always shows what the server
            // returned last.
            msgs = io { api.recent() }
            delay(3000)
        }
    }
    // Keyed on the count only, so a refresh that returns the same number of messages does not move
    // the scroll position.
    LaunchedEffect(msgs.size) { if (msgs.isNotEmpty()) list.scrollToItem(msgs.size - 1) }
    val bar = Modifier.fillMaxWidth().background(Brush.verticalGradient(listOf(g.glassTop, g.glassBot))).padding(12.dp, 8.dp)
    Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(g.gradTop, g.gradMid, g.gradEnd)))) {
        Box(Modifier.offset((-70).dp, 90.dp).size(230.dp).background(g.blob1, CircleShape))
        Box(Modifier.align(Alignment.CenterEnd).offset(80.dp).size(250.dp).background(g.blob2, CircleShape))
        Box(Modifier.align(Alignment.BottomStart).offset(50.dp, (-110).dp).size(190.dp).background(g.blob3, CircleShape))
        Column(Modifier.fillMaxSize()) {
            Row(bar, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                Avatar(avatarHerState.value, "茵", 34.dp, HER_AV_TOP, HER_AV_BOT)
                Text("她", Modifier.weight(1f), color = g.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Pill("状态") { sheet = "status" }
                Pill("用量") { sheet = "usage" }
                Pill("设置") { sheet = "set" }
            }
            // The lazy list is sized from the same list the items read, even if msgs changes meanwhile.
            val shown = msgs
            // ChatMessageItem's result is called with the item scope and the index for each row of
            // the shown list.
            val item = ChatMessageItem(shown, avatarHerState, avatarMeState)
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), list, PaddingValues(14.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                items(shown.size) { i -> item(this, i) }
            }
            Row(bar, Arrangement.spacedBy(8.dp), Alignment.CenterVertically) {
                Field("说点什么…", input, Modifier.weight(1f)) { input = it }
                val blank = input.isBlank()
                // A blank input gets muted colours, and the click below does nothing for it.
                Pill("发送", if (blank) g.sendOff else g.myBot, if (blank) g.subInk else Color.White) {
                    // The text is captured before launching, so typing during the request does not
                    // change what is sent.
                    val text = input
                    if (!blank) scope.launch {
                        // The field is cleared and the list refetched only when say reports
                        // success. On failure the text stays for another try.
                        if (io { api.say(text) }) {
                            input = ""
                            msgs = io { api.recent() }
                        }
                    }
                }
            }
        }
        // Closing resets sheet to empty, which drops the sheet from the when below.
        val close = { sheet = "" }
        when (sheet) {
            "set" -> Sheet("设置", close) { Settings(api, pick) { online = it } }
            "status" -> Sheet("她的状态", close) { Loaded({ api.status() }, "暂无状态") { StatusView(it) } }
            "usage" -> Sheet("用量", close) { Loaded({ api.usage() }, "暂无用量") { UsageView(it) } }
        }
    }
}

/** 设置：连接即保存地址和 token 并 ping。 */
@Composable
fun Settings(api: Api, pick: (String) -> Unit, onPing: (Boolean) -> Unit) {
    val scope = rememberCoroutineScope()
    // Both fields start from api once. remember has no key, so later changes to api do not refill
    // them while Settings stays open.
    var url by remember { mutableStateOf(api.baseUrl) }
    var token by remember { mutableStateOf(api.token) }
    var result by remember { mutableStateOf("") }
    Field("服务器地址", url) { url = it }
    Field("控制台 Token", token) { token = it }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Pill("连接") {
            // The values go into api before the ping, so they stay stored even when the connection
            // fails.
            api.baseUrl = url
            api.token = token
            scope.launch {
                val ok = io { api.ping() }
                result = if (ok) "已连接" else "连接失败"
                // This is what turns ChatScreen's polling on or off.
                onPing(ok)
            }
        }
        Text(result, Modifier.padding(start = 12.dp), color = glass().subInk)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Pill("她的头像") { pick("her") }
        Pill("我的头像") { pick("me") }
    }
}

/** 后台取一次数据；取不到显示 none。 */
@Composable
fun <T : Any> Loaded(load: () -> T?, none: String, show: @Composable (T) -> Unit) {
    var done by remember { mutableStateOf(false) }
    var value by remember { mutableStateOf<T?>(null) }
    // The Unit key loads once per appearance, so closing and reopening a sheet fetches fresh data.
    LaunchedEffect(Unit) {
        value = io(load)
        done = true
    }
    val v = value
    // Nothing is shown while loading. After the load finishes, a null result shows the none text
    // instead.
    if (v != null) show(v) else if (done) Text(none, color = glass().subInk)
}

@Composable
fun StatusView(s: StatusData) {
    val g = glass()
    Text(s.name, color = g.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    ToneTag(s.head.tone, s.head.text, s.head.sub)
    for (m in s.metrics) {
        val shape = RoundedCornerShape(14.dp)
        Column(Modifier.fillMaxWidth().clip(shape).background(g.card).border(1.dp, g.cardLine, shape).padding(12.dp)) {
            Text("${m.name}  ${m.value}", color = g.ink, fontWeight = FontWeight.Bold)
            // Fill is the value's position in its range. With min 0, max 10 and value 2 it is 0.2,
            // and values outside the range clamp to 0 or 1. A range where max is not above min
            // gives an empty bar, which also avoids dividing by zero.
            val fill = if (m.max > m.min) ((m.value - m.min).toFloat() / (m.max - m.min)).coerceIn(0f, 1f) else 0f
            Box(Modifier.padding(vertical = 6.dp).fillMaxWidth().height(6.dp).clip(CircleShape).background(g.barTrack)) {
                Box(Modifier.fillMaxWidth(fill).fillMaxHeight().background(Brush.horizontalGradient(listOf(g.myTop, g.myBot))))
            }
            Text("${m.label} · ${m.tier} · ${m.gap}", color = g.subInk, fontSize = 13.sp)
            Text(m.note, color = g.faintInk, fontSize = 12.sp)
        }
    }
    // A badge that is on uses the "good" tone and one that is off uses "off".
    for (b in s.badges) ToneTag(if (b.on) "good" else "off", b.name, b.text)
    for (r in s.recent) {
        // %+d always prints a sign: 3 becomes "+3", -2 stays "-2" and 0 becomes "+0".
        Text("${fmtTime(r.t)}  ${r.name}  依恋 ${"%+d".format(r.attach)}  心情 ${"%+d".format(r.mood)}", color = g.subInk, fontSize = 13.sp)
    }
}

@Composable
fun UsageView(u: UsageData) {
    val g = glass()
    // Amounts get the currency symbol in front and four decimals, so 0.01234 shows as the symbol
    // followed by 0.0123.
    val money = { v: Double -> u.symbol + "%.4f".format(v) }
    // The cache hit rate arrives as a fraction: 0.5 is shown as "50.0%".
    for ((k, v) in listOf(
        "总花费" to money(u.totalCost), "总 tokens" to "${u.totalTokens}", "总轮数" to "${u.totalTurns}",
        "缓存命中" to "%.1f%%".format(u.cacheHitRate * 100), "每轮平均" to money(u.avgCostPerTurn),
        "今日花费" to money(u.todayCost), "今日 tokens" to "${u.todayTokens}", "今日轮数" to "${u.todayTurns}",
    )) Row {
        Text(k, Modifier.weight(1f), color = g.subInk)
        Text(v, color = g.ink, fontWeight = FontWeight.Bold)
    }
}

/** 通用底部面板：状态、用量和设置共用。 */
@Composable
fun BoxScope.Sheet(title: String, onClose: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    val g = glass()
    // The sheet is pinned to the bottom of the enclosing Box and covers three quarters of its
    // height. Clipping comes before background so the top corners are rounded. Scrolling comes
    // before padding so the padding scrolls with the content.
    Column(
        Modifier.align(Alignment.BottomCenter).fillMaxWidth().fillMaxHeight(0.75f)
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(Brush.verticalGradient(listOf(g.sheetTop, g.sheetBot)))
            .verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        // This draws the small grab bar at the top of the sheet.
        Box(Modifier.align(Alignment.CenterHorizontally).size(40.dp, 4.dp).background(g.grab, CircleShape))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(title, Modifier.weight(1f), color = g.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Pill("✕", g.closeBtn, onClick = onClose)
        }
        content()
    }
}

@Composable
fun Field(label: String, value: String, modifier: Modifier = Modifier.fillMaxWidth(), onChange: (String) -> Unit) {
    val g = glass()
    TextField(value, onChange, modifier, label = { Text(label) },
        colors = TextFieldDefaults.colors(focusedContainerColor = g.field, unfocusedContainerColor = g.field))
}

/**
 * The block runs on the IO dispatcher and its value is returned to the caller's coroutine.
 * Anything the block throws is rethrown there.
 */
suspend fun <T> io(block: () -> T): T = withContext(Dispatchers.IO) { block() }

/** 圆角小按钮。 */
@Composable
fun Pill(text: String, bg: Color = glass().card, fg: Color = glass().ink, onClick: () -> Unit) {
    // RoundedCornerShape(50) is 50 percent, giving fully rounded ends. clickable sits before
    // padding, so the padded area also takes taps.
    Text(text, Modifier.clip(RoundedCornerShape(50)).background(bg).clickable(onClick = onClick).padding(14.dp, 9.dp), color = fg, fontSize = 14.sp)
}
