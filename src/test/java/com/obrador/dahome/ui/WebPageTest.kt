/*
 * Covers the bridge actions and back-key handling of the main web page. Each request goes through
 * the same object registered as the page's JavaScript interface, and the main looper is then
 * idled. After that its effect is visible as a toast, a window change, a started activity or a
 * navigation.
 */
package com.obrador.dahome.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.webkit.CookieManager
import com.king.zxing.CaptureActivity
import com.obrador.dahome.R
import com.obrador.dahome.TestApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private fun post(activity: com.obrador.dahome.MainActivity, json: String) {
        TestApp.web(activity).post(json)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun webPageRegistersTheBridgeAndSetsTheAuthorizationCookie() {
        // The authorization extra on the launch intent becomes a cookie for the loaded URL.
        val activity = TestApp.start { putExtra("authorization", "token-1") }
        val webView = TestApp.webView(activity)
        val url = shadowOf(webView).lastLoadedUrl
        // The object the page calls as appHandler is the same one these requests are posted to.
        assertSame(TestApp.web(activity), shadowOf(webView).getJavascriptInterface("appHandler"))
        assertTrue(CookieManager.getInstance().getCookie(url).contains("Authorization=token-1"))
    }

    @Test
    fun blankOrUnknownRequestsAreIllegal() {
        val activity = TestApp.start()
        // Blank text, an unknown action and a missing action all end in the refusal toast. The
        // toast is reset for each case so that an earlier one cannot pass.
        for (json in listOf(" ", """{"action":"nothing"}""", """{"params":{}}""")) {
            ShadowToast.reset()
            post(activity, json)
            assertEquals(json, "非法请求", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun setSystemBarColoursTheBarAndFallsBackOnABadColour() {
        val activity = TestApp.start()
        post(activity, """{"action":"setSystemBar","params":{"color":"#112233","textType":1}}""")
        assertEquals(Color.parseColor("#112233"), activity.window.statusBarColor)
        // textType 1 sets the light status bar flag, and textType 0 replaces it with the
        // fullscreen layout flag.
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, activity.window.decorView.systemUiVisibility)

        post(activity, """{"action":"setSystemBar","params":{"color":"#000000","textType":0}}""")
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, activity.window.decorView.systemUiVisibility)

        post(activity, """{"action":"setSystemBar","params":{"color":"not a colour","textType":1}}""")
        // A colour that cannot be parsed falls back to a fixed colour instead of failing.
        assertEquals(Color.parseColor("#61CDC4"), activity.window.statusBarColor)
    }

    @Test
    fun qrCodeScanHandsTheEscapedResultToTheCallback() {
        val activity = TestApp.start()
        post(activity, """{"action":"qrCodeScan","params":{"backCall":"onScan"}}""")
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)

        // Worked example: the text it's a\b, a newline, then c reaches the page with the quote,
        // the backslash and the newline escaped, as window.onScan('it\'s a\\b\nc').
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra("SCAN_RESULT", "it's a\\b\nc"))
        ShadowLooper.idleMainLooper()
        assertEquals("window.onScan('it\\'s a\\\\b\\nc')",
            shadowOf(TestApp.webView(activity)).lastEvaluatedJavascript)
    }

    @Test
    fun cameraPhotoHidesTheBarsAndOpensTheCamera() {
        val activity = TestApp.start()
        post(activity, """{"action":"cameraPhoto","params":{"type":"photo"}}""")
        assertEquals(R.id.cameraFragment, TestApp.destination(activity))
        // Opening the camera also asks the activity to hide the system bars.
        assertTrue(activity.viewModel.hideSystemUI.value!!)
    }

    @Test
    fun quitFinishesTheActivity() {
        val activity = TestApp.start()
        post(activity, """{"action":"quit"}""")
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backGoesBackInTheHistoryThenAsksForASecondPress() {
        val activity = TestApp.start()
        val webView = TestApp.webView(activity)
        // With history, back goes back in the page instead of leaving.
        shadowOf(webView).setCanGoBack(true)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertEquals(1, shadowOf(webView).goBackInvocations)

        shadowOf(webView).setCanGoBack(false)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        // With no history, the first press only warns.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        Thread.sleep(2100) // the page reads the wall clock
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        // A press more than about two seconds after the warning counts as a first press again;
        // only a second press inside that window finishes.
        assertFalse("a press after 2 s asks again", activity.isFinishing)
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        assertTrue(activity.isFinishing)
    }
}
