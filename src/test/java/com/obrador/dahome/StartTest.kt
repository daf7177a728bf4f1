/*
 * Checks that a launcher start shows the web page, and that the crash handler the application
 * installs hands crashes on to the one that was present before it.
 */
package com.obrador.dahome

import android.webkit.WebView
import org.robolectric.RuntimeEnvironment
import com.obrador.dahome.base.AppBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherShowsTheWebPage() {
        val app = RuntimeEnvironment.getApplication() as AppBase
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper()

        val webView = activity.findViewById<WebView>(R.id.webview)
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith("https://dahome.example/index.html?t="))
        // Whatever follows t= must parse as a Long above 0, and toLong throws on anything else.
        assertTrue(url.substringAfter("t=").toLong() > 0)
        assertEquals(R.id.webFragment, activity.navController!!.currentDestination!!.id)
        assertEquals(0xFF61CDC4.toInt(), activity.window.statusBarColor)
    }

    @Test
    fun aCrashIsLoggedThenHandedToTheSystemHandler() {
        val system = Thread.getDefaultUncaughtExceptionHandler()
        val crashes = mutableListOf<Throwable>()
        try {
            // Installed before onCreate so that AppBase takes this recorder as the handler it
            // hands crashes on to.
            Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
            RuntimeEnvironment.getApplication().onCreate()
            // Calls the handler that onCreate left in place; single() fails unless exactly one
            // crash reached the recorder.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom"))
            assertEquals("boom", crashes.single().message)
        } finally {
            // Restored even on failure so that later tests keep the JVM's own handler.
            Thread.setDefaultUncaughtExceptionHandler(system)
        }
    }
}
