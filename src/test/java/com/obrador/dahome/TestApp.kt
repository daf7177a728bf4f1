/*
 * Shared helpers for the Robolectric tests. start clears process-wide caches and launches
 * MainActivity from its launcher intent, and the page helpers read the nav host's current
 * fragment. idleUntil pumps the main looper for work finished on other threads, network switches
 * the shadowed connectivity, and serve runs a local HTTP server for pages to fetch from.
 */
package com.obrador.dahome

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.WebView
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.FileProvider
import com.sun.net.httpserver.HttpServer
import com.obrador.dahome.ui.WebFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.net.InetSocketAddress

/** Starts the app as its launcher does and reaches into the pages the nav host shows. */
object TestApp {
    /**
     * A getter, so each test sees the application Robolectric made for it.
     */
    val app get() = RuntimeEnvironment.getApplication()

    fun start(extras: Intent.() -> Unit = {}): MainActivity {
        // FileProvider keeps its roots in a static map, which would still hold an earlier test's folders
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // and CameraX keeps one provider a process, which would still know an earlier test's cameras
        ProcessCameraProvider.shutdown().let { done -> idleUntil { done.isDone } }
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * The nav host's primary navigation fragment is the page now shown; the !! fail if the nav
     * host or its page is not there yet.
     */
    fun page(activity: MainActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.navHostFragment)!!
            .childFragmentManager.primaryNavigationFragment!!

    fun web(activity: MainActivity) = page(activity) as WebFragment

    fun webView(activity: MainActivity): WebView = activity.findViewById(R.id.webview)

    fun destination(activity: MainActivity) = activity.navController!!.currentDestination!!.id

    /** Runs the main looper until [done] holds, for work that other threads hand back to it. */
    fun idleUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // Polls every 20 ms between idles; after 10 seconds by default, check throws
        // IllegalStateException with "timed out".
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    fun network(on: Boolean) {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadow = shadowOf(manager)
        if (on) {
            // Restores what the last switch-off saved. Switching on before any switch-off sets
            // null, and the Wi-Fi entry cleared below stays null.
            shadow.setActiveNetworkInfo(saved)
        } else {
            saved = manager.activeNetworkInfo
            shadow.setActiveNetworkInfo(null)
            shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        }
    }

    private var saved: android.net.NetworkInfo? = null

    /** Serves [files] by path from this machine, as the page's file server would. */
    fun serve(files: Map<String, ByteArray>): HttpServer {
        // Port 0 lets the system pick a free port, which url reads back; the caller must stop the
        // server.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = files[exchange.requestURI.path]
            // A length of -1 sends no body for a 404. An empty file has length 0, which HttpServer
            // treats as a chunked body of no bytes.
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            body?.let { exchange.responseBody.write(it) }
            exchange.close()
        }
        server.start()
        return server
    }

    fun url(server: HttpServer, path: String) = "http://127.0.0.1:${server.address.port}$path"
}
