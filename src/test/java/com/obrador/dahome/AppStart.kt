/*
 * Starts MainActivity the way the launcher would and lets queued main-thread work run. It then
 * draws the window into a PNG and prints the application, the activity, the current navigation
 * page, the last URL given to the web view and the image's path. Native graphics mode makes the
 * drawn bitmap hold real pixels.
 */
package com.obrador.dahome

import android.graphics.Bitmap
import android.graphics.Canvas
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The README's start command: launches the app from its launcher intent under Robolectric, says
 * what it shows and writes the screen to target/start.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Runs work posted during setup, such as navigation, before the screen is read.
        ShadowLooper.idleMainLooper()

        val decor = activity.window.decorView
        // Needs a laid-out window, because a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative to the working directory, and a missing target folder makes
        // outputStream throw.
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("application: ${app.javaClass.name}")
        println("activity: ${activity.javaClass.name}")
        println("page: ${activity.resources.getResourceEntryName(activity.navController!!.currentDestination!!.id)}")
        println("web page loads: ${shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl}")
        println("screen: ${png.absolutePath}")
    }
}
