package com.jalrotro.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsChatScreen() {
        compose.onNode(hasSetTextAction()).assertIsDisplayed()
        compose.onNodeWithText("发送").assertIsDisplayed()
        val a = compose.activity
        assertEquals(R.drawable.ic_launcher, a.applicationInfo.icon)
        assertEquals(R.style.Theme_Jalrotro, a.packageManager.getActivityInfo(a.componentName, 0).themeResource)
        assertEquals("drawable", a.resources.getResourceTypeName(R.drawable.ic_launcher))
    }
}
