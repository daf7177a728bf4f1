/*
 * Checks the popup the app shows when the page's file input opens, and what comes back to the
 * page's callback. A fake FileChooserParams supplies the accept types, which decide which options
 * the popup offers and which picker each option starts. Every route ends by calling the recorded
 * callback: with file URIs from the album list, the document picker, the camera or the WeChat file
 * list, or with null on cancel or denied permissions. Picker results are fed back with
 * receiveResult on the request intent that was started.
 */
package com.obrador.dahome.ui

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.widget.ImageView
import android.widget.ListView
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.ViewGroup
import com.obrador.dahome.MainActivity
import com.obrador.dahome.R
import com.obrador.dahome.TestApp
import com.obrador.multiselector.ISListActivity
import com.obrador.multiselector.config.ISListConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    /**
     * Stands in for what WebView passes when a file input opens: always multiple selection, no
     * capture, and the accept types given to the constructor.
     */
    private class Params(private vararg val types: String) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes(): Array<out String> = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

    /**
     * Records whether the page was answered at all and with what, so an answer of null can be told
     * apart from no answer.
     */
    private class Callback : ValueCallback<Array<Uri?>?> {
        var called = false
        var value: Array<Uri?>? = null
        override fun onReceiveValue(value: Array<Uri?>?) {
            called = true
            this.value = value
        }
    }

    private val callback = Callback()

    /** The page's file input asks for files; the chooser popup is what it shows. */
    private fun choose(activity: MainActivity, vararg types: String, grant: Boolean = true): View? {
        // Granting storage and camera up front lets the chooser skip its permission request;
        // without that, no popup appears and null is returned, as the denied case shows.
        if (grant) {
            shadowOf(TestApp.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
        val webView = TestApp.webView(activity)
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, Params(*types))
        ShadowLooper.idleMainLooper()
        // The popup's content view, or null when no popup window was shown.
        return shadowOf(TestApp.app).latestPopupWindow?.contentView
    }

    private fun click(popup: View, id: Int) {
        popup.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun albumPickReturnsTheChosenPathsToThePage() {
        val activity = TestApp.start()
        val popup = choose(activity, "image/*")!!
        // An image-only input hides the video option.
        assertEquals(View.GONE, popup.findViewById<View>(R.id.tv_video).visibility)
        click(popup, R.id.tv_xiangce)
        val list = shadowOf(activity).nextStartedActivityForResult
        val config = list.intent.getSerializableExtra("config") as ISListConfig
        assertEquals(ISListConfig.FileType.Image, config.fileType)
        // Album picks allow up to nine files of the requested type.
        assertEquals(9, config.maxNum)

        // The list activity returns the chosen paths under "result", and each one becomes a file
        // URI in the same order.
        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf("/sdcard/a.jpg", "/sdcard/b.jpg")))
        assertEquals(listOf(Uri.fromFile(File("/sdcard/a.jpg")), Uri.fromFile(File("/sdcard/b.jpg"))),
            callback.value!!.toList())
    }

    @Test
    fun cancelReturnsNothing() {
        val activity = TestApp.start()
        click(choose(activity, "image/*")!!, R.id.tv_cancel)
        // Cancel still answers the page, with null, so its file input is released.
        assertTrue(callback.called)
        assertNull(callback.value)
    }

    @Test
    fun videoOnlyInputListsVideos() {
        val activity = TestApp.start()
        click(choose(activity, "video/*")!!, R.id.tv_xiangce)
        val config = shadowOf(activity).nextStartedActivity.getSerializableExtra("config") as ISListConfig
        assertEquals(ISListConfig.FileType.Video, config.fileType)
        // A video-only input switches both the file type and the list title.
        assertEquals("选择视频", config.title)
    }

    @Test
    fun anyTypeGoesToTheDocumentPicker() {
        val activity = TestApp.start()
        // An empty accept type means any file: the video option shows, the WeChat option stays
        // hidden, and the album entry opens the system document picker.
        val popup = choose(activity, "")!!
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.tv_video).visibility)
        assertEquals(View.GONE, popup.findViewById<View>(R.id.tv_weixin).visibility)
        click(popup, R.id.tv_xiangce)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)

        val picked = Uri.parse("content://docs/1")
        // The picker's single data URI is handed back as a one-element array.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), callback.value!!.toList())
    }

    @Test
    fun cameraCaptureComesBackToThePage() {
        val activity = TestApp.start()
        click(choose(activity, "image/*")!!, R.id.tv_camera)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera is given its output URI up front and returns no data intent, so that same URI
        // is what reaches the page.
        val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(output), callback.value!!.toList())
    }

    /** WeChat is installed, the app may read all files, and Download/Weixin holds [names]. */
    private fun weChatFiles(vararg names: String): List<File> {
        // Installing a package under this name is what makes WeChat count as installed.
        shadowOf(TestApp.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        val appOps = TestApp.app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Allowing the manage-external-storage op for this uid is what counts as all-files access
        // here.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, TestApp.app.applicationInfo.uid,
            TestApp.app.packageName, AppOpsManager.MODE_ALLOWED)
        val folder = File(Environment.getExternalStorageDirectory(), "Download/Weixin").apply { mkdirs() }
        // Each file holds its own name as text, so the list holds real, distinct files.
        return names.map { File(folder, it).apply { writeText(it) } }
    }

    /** The page asks for any file and the user picks WeChat files: the selector's list page. */
    private fun weChatList(activity: MainActivity): Pair<ISListActivity, android.content.Intent> {
        click(choose(activity, "*/*")!!, R.id.tv_weixin)
        val started = shadowOf(activity).nextStartedActivityForResult
        // Builds the selector's list activity from the intent the main activity started so that it
        // can be driven directly, and returns that intent for delivering the result back.
        return Robolectric.buildActivity(ISListActivity::class.java, started.intent).setup().get() to started.intent
    }

    @Test
    fun weChatFilesAreListedAndPicked() {
        val (doc, _) = weChatFiles("minutes.docx", "photo.jpg")
        val activity = TestApp.start()
        val (list, request) = weChatList(activity)
        val listView = list.findViewById<ListView>(android.R.id.list)
        assertEquals(2, listView.adapter.count)
        // Rows are found by path because the adapter's order is not fixed here.
        val position = (0 until listView.adapter.count).first { listView.adapter.getItem(it) == doc.path }
        listView.performItemClick(null, position, position.toLong())
        // button1 confirms the selection and sets the list activity's result.
        list.findViewById<View>(android.R.id.button1).performClick()

        val result = shadowOf(list)
        // Forwards the list's own result code and intent, as the system would when it finishes.
        shadowOf(activity).receiveResult(request, result.resultCode, result.resultIntent)
        assertEquals(listOf(Uri.fromFile(doc)), callback.value!!.toList())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun weChatFilesShowTheIconOfTheirType() {
        val files = weChatFiles("a.docx", "b.PDF", "c.bin")
        val activity = TestApp.start()
        val listView = weChatList(activity).first.findViewById<ListView>(android.R.id.list)
        val icons = mapOf("a.docx" to Color.rgb(43, 87, 154), "b.PDF" to Color.rgb(200, 30, 30), "c.bin" to Color.rgb(60, 60, 60))
        // Pixel (1,1) of a row's icon, or null while that row has no drawable yet.
        fun corner(row: Int) = ((listView.getChildAt(row) as ViewGroup).getChildAt(0) as ImageView).drawable
            ?.let { (it as BitmapDrawable).bitmap.getPixel(1, 1) }
        // Icons appear after the rows, so wait until every visible row has one.
        TestApp.idleUntil { (0 until listView.childCount).all { corner(it) != null } }
        for (row in 0 until listView.childCount) {
            val name = File(listView.adapter.getItem(row) as String).name
            // Each of the three names, including the upper-case extension and the unknown one,
            // must show its own expected colour.
            assertEquals(name, icons.getValue(name), corner(row))
        }
        assertEquals(files.size, listView.childCount)
    }

    @Test
    fun deniedPermissionsLeadToTheSettingsPrompt() {
        val activity = TestApp.start()
        // Without the permissions, no popup is shown and a permission request is made instead.
        assertNull(choose(activity, "image/*", grant = false))
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
        assertTrue("the page's file input is answered", callback.called)
        assertNull(callback.value)
        val toSettings = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("去授权", toSettings.text)
        // Clears the activities started earlier, so the next one read is the one the button
        // launches.
        shadowOf(activity).clearNextStartedActivities()
        toSettings.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
