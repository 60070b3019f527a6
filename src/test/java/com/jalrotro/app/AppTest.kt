/*
 * Runs MainActivity under Robolectric against a console process seeded with three messages: one
 * from self, one from the other side, and one with media and no text. Tests act only through the
 * compose UI, then check both the screen and what console.api reads back. One test also checks
 * Api's parsing against a small in-process HTTP server that returns fixed replies.
 */
package com.jalrotro.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.*
import org.junit.Assert.*
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val console = Console(
"""[{"seq":1,"text":"早呀","isSelf":true},{"seq":2,"text":"在吗"},{"seq":3,"text":"","hasMedia":true}]"""
    )
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Console is the outer rule, so the server is running before the activity launches and its
     * first ping. It is stopped only after the activity is gone.
     */
    @get:Rule val chain: RuleChain = RuleChain.outerRule(console).around(compose)

    /**
     * Editable nodes are excluded so that text typed into the input field cannot satisfy the wait.
     */
    private fun waitFor(text: String) = compose.waitUntil(5000) {
        compose.onAllNodes(hasText(text) and !hasSetTextAction()).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun startShowsChatScreen() {
        compose.onNode(hasSetTextAction()).assertIsDisplayed()
        compose.onNodeWithText("发送").assertIsDisplayed()
        val a = compose.activity
        assertEquals(R.drawable.ic_launcher, a.applicationInfo.icon)
        assertEquals(R.style.Theme_Jalrotro, a.packageManager.getActivityInfo(a.componentName, 0).themeResource)
    }

    @Test fun connectReportsResult() {
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("连接").performClick()
        waitFor("已连接")
        compose.onNodeWithText("控制台 Token").performTextReplacement("wrong")
        compose.onNodeWithText("连接").performClick()
        waitFor("连接失败")
        assertEquals("wrong", console.api.token)
    }

    @Test fun readShowsBothSides() {
        waitFor("早呀")
        waitFor("在吗")
        // The seeded entry with empty text and media is expected to show as this placeholder.
        waitFor("[图片/语音]")
    }

    @Test fun sendAddsLinesAndBlankSendsNothing() {
        waitFor("早呀")
        // This clicks send with a blank field, which must send nothing. The final count of 7
        // covers only the three seeded entries and the two typed lines.
        compose.onNodeWithText("发送").performClick()
        for (line in listOf("一", "二")) {
            compose.onNode(hasSetTextAction()).performTextInput(line)
            compose.onNodeWithText("发送").performClick()
            waitFor(line)
        }
        compose.onNode(hasSetTextAction()).assert(hasText(""))
        assertEquals(7, console.api.recent().size)
    }

    @Test fun statusSheetShowsWhatWasSaid() {
        console.api.say("你好")
        compose.onNodeWithText("状态").performClick()
        waitFor("✓ 开心  聊了 1 句")
        compose.onNodeWithText("亲密度  2").assertExists()
        compose.onNodeWithText("✓ 聊过天  1 句").assertExists()
    }

    @Test fun usageSheetShowsWhatWasSaid() {
        console.api.ping()
        console.api.say("你好")
        console.api.say("你好")
        // The expected token figure is the summed text length of everything after the three seeded
        // entries. It appears twice, once as the total and once as today's figure.
        val tokens = console.api.recent().drop(3).sumOf { it.text.length }
        compose.onNodeWithText("用量").performClick()
        waitFor("$tokens")
        compose.onAllNodesWithText("$tokens").assertCountEquals(2)
        // Two turns are expected, once as the total and once as today's count.
        compose.onAllNodesWithText("2").assertCountEquals(2)
        compose.onNodeWithText("50.0%").assertExists()
    }

    @Test fun pickedAvatarIsSavedAndShown() {
        val a = compose.activity
        compose.onNodeWithText("设置").performClick()
        compose.onNodeWithText("她的头像").performClick()
        // After a cancelled pick no Image with the 茵 description may exist; only the letter
        // fallback is drawn.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        compose.onAllNodesWithContentDescription("茵").assertCountEquals(0)
        val png = File(a.cacheDir, "p.png")
        png.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        compose.onNodeWithText("她的头像").performClick()
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(png)))
        assertEquals(File(a.filesDir, "skin/her.jpg").path, SkinStore(a).path("her"))
        // Each pass checks the picture and then recreates the activity. This shows the saved path
        // is reloaded from SkinStore in onCreate and not just kept in memory.
        for (start in 1..2) {
            compose.onAllNodesWithText("茵").assertCountEquals(0)
            compose.onAllNodesWithContentDescription("茵").onFirst().assertExists()
            compose.activityRule.scenario.recreate()
        }
    }

    @Test fun apiBranches() {
        console.api.channelKey = ""
        // With an empty channel key, recent returns an empty list.
        assertTrue(console.api.recent().isEmpty())
        var reply = ""
        // Port 0 lets the system choose a free port. reply is read at request time, so each
        // assignment below changes the next response.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            ex.sendResponseHeaders(200, 0)
            ex.responseBody.use { it.write(reply.toByteArray()) }
        }
        server.start()
        console.api.baseUrl = "http://127.0.0.1:${server.address.port}"
        reply = """{"ok":true}"""
        assertNull(console.api.status())
        assertNull(console.api.usage())
        reply = """{"ok":false,"totals":{}}"""
        assertNull(console.api.usage())
        reply = """{"ok":true,"totals":{"turns":3}}"""
        // Turns missing from totals default to 0, as today's turns do here.
        assertEquals(3L to 0L, console.api.usage()!!.let { it.totalTurns to it.todayTurns })
        server.stop(0)
    }
}
