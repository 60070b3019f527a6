/*
 * Launches MainActivity, optionally aimed at a console given by the console.url and console.token
 * system properties. It waits for the UI to settle, then saves a screenshot of the root to
 * target/screen.png and prints the full semantics tree.
 */
package com.jalrotro.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import java.io.FileOutputStream
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode

/** The start command (README): MainActivity under Robolectric, the stand-in for a device. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun start() {
        val api = Api(RuntimeEnvironment.getApplication())
        val url = System.getProperty("console.url")
        // Settings are applied before the launch so the activity starts with them.
        url?.let { api.baseUrl = it }
        System.getProperty("console.token")?.let { api.token = it }
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()
        if (url != null) {
            // Three seconds matches ChatScreen's polling delay, giving the first fetch time to
            // land before the capture.
            Thread.sleep(3000)
            compose.waitForIdle()
        }
        val shot = compose.onRoot().captureToImage().asAndroidBitmap()
        FileOutputStream("target/screen.png").use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println(compose.onRoot().printToString(Int.MAX_VALUE))
    }
}
