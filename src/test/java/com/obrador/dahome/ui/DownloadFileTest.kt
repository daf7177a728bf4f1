/*
 * Drives the page's downloadFile bridge action and checks where the bytes land and what the user
 * is told. Each test starts the main activity and posts a JSON request through the same object the
 * page calls. It then idles the main looper so that queued work and toasts have run. Inline base64
 * is written to a fixed folder under public Downloads. A URL is fetched from a local server that
 * is stopped after every test, and an image data URI goes through MediaStore instead.
 */
package com.obrador.dahome.ui

import android.os.Environment
import android.provider.MediaStore
import com.obrador.dahome.MainActivity
import com.obrador.dahome.TestApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class DownloadFileTest {
    private val folder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "家庭档案")
    /**
     * Serves only /files/notes.txt, so any other path on it answers with an error status, which
     * the gone.txt case relies on.
     */
    private val server = TestApp.serve(mapOf("/files/notes.txt" to "from the server".toByteArray()))

    @After
    fun stop() = server.stop(0)

    /**
     * Empty path and base64 are still sent as empty strings, which is how the refusal case posts a
     * request with no content at all.
     */
    private fun download(activity: MainActivity, name: String, path: String = "", base64: String = "") {
        TestApp.web(activity).post(
            """{"action":"downloadFile","params":{"name":"$name","path":"$path","base64":"$base64"}}"""
        )
        ShadowLooper.idleMainLooper()
    }

    private fun b64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray())

    @Test
    fun base64FileGoesToDownloadsWithOneAddedOnAClash() {
        val activity = TestApp.start()
        download(activity, "report.pdf", base64 = b64("first"))
        assertEquals("first", File(folder, "report.pdf").readText())
        assertEquals("文件保存到 ${File(folder, "report.pdf").path}", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(File(folder, "report.pdf").path))

        // The same name again keeps the existing file, and the new one gets "(1)" before the
        // extension: report.pdf becomes report(1).pdf.
        download(activity, "report.pdf", base64 = b64("second"))
        assertEquals("second", File(folder, "report(1).pdf").readText())
        // A name without an extension gets the suffix at its end, so README clashes into
        // README(1).
        download(activity, "README", base64 = b64("first"))
        download(activity, "README", base64 = b64("second"))
        assertEquals("second", File(folder, "README(1)").readText())
        assertEquals("", activity.viewModel.loadDialogMsg.value)
    }

    @Test
    fun urlFileIsDownloadedFromTheServer() {
        val activity = TestApp.start()
        download(activity, "notes.txt", path = TestApp.url(server, "/files/notes.txt"))
        val file = File(folder, "notes.txt")
        // URL downloads finish later than one idle, so wait for both the file and its toast.
        TestApp.idleUntil { file.exists() && ShadowToast.getTextOfLatestToast() != null }
        assertEquals("from the server", file.readText())

        // Starting a server and stopping it at once yields a URL nothing listens on, the
        // connection-failure case.
        val closed = TestApp.serve(emptyMap()).also { it.stop(0) }
        download(activity, "missing.txt", path = TestApp.url(closed, "/missing.txt"))
        TestApp.idleUntil { ShadowToast.getTextOfLatestToast() == "文件下载失败!" }
        assertEquals("", activity.viewModel.loadDialogMsg.value)

        // The toast is reset so that the next wait cannot be met by the failure toast from the
        // previous request.
        ShadowToast.reset()
        download(activity, "gone.txt", path = TestApp.url(server, "/files/gone.txt"))
        TestApp.idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("an error status is no file", "文件下载失败!", ShadowToast.getTextOfLatestToast())
        assertFalse(File(folder, "gone.txt").exists())
    }

    @Test
    fun pictureWithADataUriHeaderGoesToTheAlbum() {
        val activity = TestApp.start()
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())
        // The data URI header marks the content as PNG, which sends it to the image collection
        // rather than the Downloads folder.
        val data = "data:image/png;base64," + Base64.getEncoder().encodeToString(png)
        download(activity, "photo.png", base64 = data)
        val row = shadowOf(activity.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.uri)
        assertEquals("Pictures/家庭档案", row.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        // The stored display name is download_ plus digits, not the requested photo.png.
        assertTrue(row.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches(Regex("download_\\d+\\.png")))
        assertEquals("图片保存到 /sdcard/Pictures/家庭档案", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun namesLeavingTheFolderOrMissingContentAreRefused() {
        val activity = TestApp.start()
        download(activity, "../escape.txt", base64 = b64("x"))
        assertEquals("非法请求", ShadowToast.getTextOfLatestToast())
        assertFalse(File(folder.parentFile, "escape.txt").exists())

        ShadowToast.reset()
        download(activity, "empty.txt")
        assertEquals("非法请求", ShadowToast.getTextOfLatestToast())
        // Neither refused request wrote anything into the folder.
        assertTrue(folder.listFiles()!!.isEmpty())
    }
}
