/*
 * Checks the page's shareFile action, which gathers every requested file and hands them all to
 * WeChat in one send. A file comes either from inline base64 or from a URL on a local server, so
 * the share waits for remote fetches. A missing WeChat app and any failed file are each reported
 * in an alert dialog, and no share is started.
 */
package com.obrador.dahome.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.widget.TextView
import com.obrador.dahome.MainActivity
import com.obrador.dahome.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class ShareFileTest {
    private val server = TestApp.serve(mapOf("/plan.pdf" to "plan".toByteArray()))

    @After
    fun stop() = server.stop(0)

    private fun share(activity: MainActivity, vararg files: String) {
        // Write permission is granted first, so the share goes ahead without a permission prompt.
        shadowOf(TestApp.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        TestApp.web(activity).post(
            """{"action":"shareFile","params":{"app":["weixin"],"filePath":[${files.joinToString(",")}]}}"""
        )
        ShadowLooper.idleMainLooper()
    }

    private fun installWeChat() = shadowOf(TestApp.app.packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

    /**
     * The message text of the newest alert dialog, or null when none exists.
     */
    private fun errorMessage() = ShadowAlertDialog.getLatestAlertDialog()
        ?.findViewById<TextView>(com.obrador.wanvetools.R.id.tvMes)?.text?.toString()

    private val note = """{"name":"note.txt","base64":"${Base64.getEncoder().encodeToString("note".toByteArray())}"}"""

    @Test
    fun filesAreFetchedThenSharedToWeChat() {
        installWeChat()
        val activity = TestApp.start()
        share(activity, note, """{"name":"plan.pdf","path":"${TestApp.url(server, "/plan.pdf")}"}""")
        val chooser = TestApp.run {
            var started: Intent? = null
            // nextStartedActivity consumes the intent it returns, so it is kept inside the wait
            // rather than read a second time.
            idleUntil { shadowOf(app).nextStartedActivity?.also { started = it } != null }
            started!!
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", send.component!!.className)
        val uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        // Every stream comes from the app's own provider, one per requested file, whether inline
        // or fetched.
        assertEquals(listOf("com.obrador.dahome.provider"), uris.map { it.authority }.distinct())
        assertEquals(2, uris.size)
        assertEquals("", activity.viewModel.loadDialogMsg.value)
    }

    @Test
    fun missingWeChatOrAFailedFileIsReported() {
        val activity = TestApp.start()
        share(activity, note)
        assertEquals("您需要安装微信客户端！", errorMessage())

        installWeChat()
        val closed = TestApp.serve(emptyMap()).also { it.stop(0) }
        share(activity, note, """{"name":"gone.pdf","path":"${TestApp.url(closed, "/gone.pdf")}"}""")
        // One failed file out of two is enough to stop the whole share, and the message carries
        // that count.
        TestApp.idleUntil { errorMessage() == "有1份文件下载失败！" }
        assertNull(shadowOf(TestApp.app).nextStartedActivity)
    }
}
