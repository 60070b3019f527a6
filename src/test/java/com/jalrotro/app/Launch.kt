package com.jalrotro.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.FileOutputStream

/**
 * The start command (README): runs MainActivity under Robolectric, the stand-in for an Android
 * device, writes target/screen.png and prints the screen's text. Left out of `mvn test`; run it
 * with `mvn -q test -Dtest=Launch [-Dconsole.url=... -Dconsole.token=...]`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    private val url: String? = System.getProperty("console.url")
    private val settings = object : ExternalResource() {
        override fun before() {
            val api = Api(RuntimeEnvironment.getApplication())
            url?.let { api.baseUrl = it }
            System.getProperty("console.token")?.let { api.token = it }
        }
    }
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val chain: RuleChain = RuleChain.outerRule(settings).around(compose)

    @Test fun start() {
        compose.waitForIdle()
        if (url != null) {
            Thread.sleep(3000)
            compose.waitForIdle()
        }
        val shot = compose.onRoot().captureToImage().asAndroidBitmap()
        FileOutputStream("target/screen.png").use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(compose.onRoot().printToString(Int.MAX_VALUE))
    }
}
