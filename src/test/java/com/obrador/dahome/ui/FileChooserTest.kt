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
import android.widget.ListView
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileChooserTest {
    private class Params(private vararg val types: String) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN_MULTIPLE
        override fun getAcceptTypes(): Array<out String> = arrayOf(*types)
        override fun isCaptureEnabled() = false
        override fun getTitle() = null
        override fun getFilenameHint() = null
        override fun createIntent() = Intent()
    }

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
        if (grant) {
            shadowOf(TestApp.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        }
        val webView = TestApp.webView(activity)
        shadowOf(webView).webChromeClient.onShowFileChooser(webView, callback, Params(*types))
        ShadowLooper.idleMainLooper()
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
        assertEquals(View.GONE, popup.findViewById<View>(R.id.tv_video).visibility)
        click(popup, R.id.tv_xiangce)
        val list = shadowOf(activity).nextStartedActivityForResult
        val config = list.intent.getSerializableExtra("config") as ISListConfig
        assertEquals(ISListConfig.FileType.Image, config.fileType)
        assertEquals(9, config.maxNum)

        shadowOf(activity).receiveResult(list.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra("result", arrayListOf("/sdcard/a.jpg", "/sdcard/b.jpg")))
        assertEquals(listOf(Uri.fromFile(File("/sdcard/a.jpg")), Uri.fromFile(File("/sdcard/b.jpg"))),
            callback.value!!.toList())
    }

    @Test
    fun cancelReturnsNothing() {
        val activity = TestApp.start()
        click(choose(activity, "image/*")!!, R.id.tv_cancel)
        assertTrue(callback.called)
        assertNull(callback.value)
    }

    @Test
    fun videoOnlyInputListsVideos() {
        val activity = TestApp.start()
        click(choose(activity, "video/*")!!, R.id.tv_xiangce)
        val config = shadowOf(activity).nextStartedActivity.getSerializableExtra("config") as ISListConfig
        assertEquals(ISListConfig.FileType.Video, config.fileType)
        assertEquals("选择视频", config.title)
    }

    @Test
    fun anyTypeGoesToTheDocumentPicker() {
        val activity = TestApp.start()
        val popup = choose(activity, "")!!
        assertEquals(View.VISIBLE, popup.findViewById<View>(R.id.tv_video).visibility)
        assertEquals(View.GONE, popup.findViewById<View>(R.id.tv_weixin).visibility)
        click(popup, R.id.tv_xiangce)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)

        val picked = Uri.parse("content://docs/1")
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), callback.value!!.toList())
    }

    @Test
    fun cameraCaptureComesBackToThePage() {
        val activity = TestApp.start()
        click(choose(activity, "image/*")!!, R.id.tv_camera)
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        val output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null)
        assertEquals(listOf(output), callback.value!!.toList())
    }

    @Test
    fun weChatFilesAreListedAndPicked() {
        shadowOf(TestApp.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
        val appOps = TestApp.app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, TestApp.app.applicationInfo.uid,
            TestApp.app.packageName, AppOpsManager.MODE_ALLOWED)
        val folder = File(Environment.getExternalStorageDirectory(), "Download/Weixin").apply { mkdirs() }
        val doc = File(folder, "minutes.docx").apply { writeText("doc") }
        File(folder, "photo.jpg").writeText("jpg")

        val activity = TestApp.start()
        val popup = choose(activity, "*/*")!!
        click(popup, R.id.tv_weixin)
        val started = shadowOf(activity).nextStartedActivityForResult
        val list = Robolectric.buildActivity(ISListActivity::class.java, started.intent).setup().get()
        val listView = list.findViewById<ListView>(android.R.id.list)
        assertEquals(2, listView.adapter.count)
        val position = (0 until listView.adapter.count).first { listView.adapter.getItem(it) == doc.path }
        listView.performItemClick(null, position, position.toLong())
        list.findViewById<View>(android.R.id.button1).performClick()

        val result = shadowOf(list)
        shadowOf(activity).receiveResult(started.intent, result.resultCode, result.resultIntent)
        assertEquals(listOf(Uri.fromFile(doc)), callback.value!!.toList())
    }

    @Test
    fun deniedPermissionsLeadToTheSettingsPrompt() {
        val activity = TestApp.start()
        assertNull(choose(activity, "image/*", grant = false))
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
        val toSettings = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("去授权", toSettings.text)
        shadowOf(activity).clearNextStartedActivities()
        toSettings.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
