/*
 * Runs the app's update check under Robolectric against the local HTTPS update server. withApps
 * writes an apps.json into a fresh folder and keeps a server on it only while its block runs.
 * check() calls UpdateUtils.Update on a new or given host. It then idles until the notNeedUpdate
 * callback fires or a showing dialog appears, which prompt() finds and promptViews() opens into
 * its rows. withGuid changes only the guid string the check reads.
 */
package com.obrador.dahome.utils

import android.app.AlertDialog
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obrador.dahome.R
import com.obrador.dahome.TestApp
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import updateserver.UpdateServer

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * Only a dialog still on screen counts, so one dismissed earlier in the test is not taken for
     * a new prompt.
     */
    private fun prompt(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    /** The views of the prompt's content: version and notes texts, progress and the download button. */
    private fun promptViews(dialog: AlertDialog): List<android.view.View> {
        val content = dialog.findViewById<android.view.ViewGroup>(android.R.id.custom).getChildAt(0) as LinearLayout
        return (0 until content.childCount).map { content.getChildAt(it) }
    }

    private fun <T> withApps(json: String, run: () -> T): T {
        // createTempFile reserves a unique name; deleting it and making a directory there gives
        // each call its own folder with no files/ inside, so any download from it is answered 404.
        val dir = File.createTempFile("apps", "").apply { delete(); mkdirs() }
        val apps = File(dir, "apps.json").apply { writeText(json) }
        // use closes the server even when run throws, freeing port 443 for the next test's server.
        return UpdateServer(apps).use { run() }
    }

    /**
     * The key must match the app's guid resource for check() to reach a prompt, and x.apk is never
     * in the temporary folder.
     */
    private fun app(version: String) =
        """{"5f0c7a52-dahome-android":{"APKVersion":"$version","APKUrl":"https://app-updates.example/x.apk","APP_Memo":"notes"}}"""

    /** Runs the check as the web page does; true when it ends in a prompt, false in notNeedUpdate. */
    private fun check(context: Context? = null, flag: Int = 0): Boolean {
        // Without the reset, a prompt left by an earlier check in the same test would end the wait
        // at once.
        ShadowAlertDialog.reset()
        val host = context ?: Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var notNeeded = false
        UpdateUtils.Update(host, flag) { notNeeded = true }
        TestApp.idleUntil { notNeeded || prompt() != null }
        return !notNeeded
    }

    private fun withGuid(guid: String): Context {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val base = activity.resources
        @Suppress("DEPRECATION")
        val resources = object : Resources(base.assets, base.displayMetrics, base.configuration) {
            override fun getString(id: Int) = if (id == R.string.app_update_guid) guid else base.getString(id)
        }
        return object : ContextWrapper(activity) {
            override fun getResources() = resources
        }
    }

    @Test
    fun newerVersionPromptsDownloadsAndInstallsFromTheWebPage() {
        UpdateServer().use {
            val activity = TestApp.start()
            TestApp.idleUntil { prompt() != null }
            val dialog = prompt()!!
            assertFalse("a newer version is a forced update", shadowOf(dialog).isCancelable)
            val texts = promptViews(dialog).filterIsInstance<TextView>().map { it.text.toString() }
            assertTrue(texts.toString(), texts.any { it.contains("1.0.17") } && texts.contains("修复已知问题，优化拍照体验"))

            shadowOf(activity).clearNextStartedActivities()
            promptViews(dialog).filterIsInstance<Button>().single().performClick()
            var install: Intent? = null
            TestApp.idleUntil { shadowOf(activity).nextStartedActivity?.also { install = it } != null }
            assertEquals(Intent.ACTION_VIEW, install!!.action)
            assertEquals("application/vnd.android.package-archive", install!!.type)
            // The APK is handed over by a content URI of the app's provider, and reading it back
            // must give the served file's bytes.
            assertEquals("com.obrador.dahome.provider", install!!.data!!.authority)
            val apk = activity.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() }
            assertTrue(apk.contentEquals(File("stubs/server/files/dahome-1.0.17.apk").readBytes()))
        }
    }

    @Test
    fun aFailedDownloadIsToldToTheUser() {
        withApps(app("1.1")) {
            TestApp.start()
            TestApp.idleUntil { prompt() != null }
            promptViews(prompt()!!).filterIsInstance<Button>().single().performClick()
            TestApp.idleUntil { ShadowToast.getTextOfLatestToast() != null }
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("HTTP 404"))
        }
    }

    @Test
    fun versionsAreComparedPartByPart() {
        assertTrue(withApps(app("1.0.16.1")) { check() })
        assertFalse(shadowOf(prompt()!!).isCancelable)
        assertTrue(withApps(app("1.1")) { check() })
        assertTrue(withApps(app("1.0.17-beta")) { check() })
        assertFalse(withApps(app("1.0.16")) { check() })
        assertFalse(withApps(app("1.0.9")) { check() })
        assertFalse(withApps(app("0.9.99.1")) { check() })
        assertTrue("flag 1 always prompts, without forcing", withApps(app("1.0.9")) { check(flag = 1) })
        assertTrue(shadowOf(prompt()!!).isCancelable)
    }

    @Test
    fun noGuidNoNetworkUnknownGuidOrServerErrorNeedNoUpdate() {
        withApps(app("9.0")) {
            assertFalse(check(withGuid("0")))
            assertFalse(check(withGuid(" ")))
            assertFalse(check(withGuid("other-app")))
            TestApp.network(false)
            assertFalse(check())
            TestApp.network(true)
            // With the network back, the same data prompts, so the false results above came from
            // the guid and the network, not the data.
            assertTrue(check())
        }
        // An unreadable data file makes the server answer 500, which must also end in
        // notNeedUpdate.
        assertFalse(withApps("not json") { check() })
    }
}
