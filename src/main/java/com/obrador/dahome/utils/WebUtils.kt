/*
 * Turns requests from a web page into native actions: post reads the JSON "action" field and
 * reflectively calls the method of the same name, passing it the whole JSON string. The system
 * bar, share, QR scan and camera actions are only forwarded as Handler messages to whatever
 * handler setHandler installed. downloadFile does the work itself: it saves base64 content or a
 * remote file into a "家庭档案" folder and drives a progress message through MainViewModel's
 * loadDialogMsg. The context is held weakly, and post, quit and downloadFile stop once it has been
 * cleared. Rejected requests show a toast instead of throwing.
 */
package com.obrador.dahome.utils

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.obrador.dahome.enumclass.WebHandler
import com.obrador.dahome.model.jsrequest.ShareFileInfo
import com.obrador.dahome.model.jsrequest.SystemBarSet
import com.obrador.dahome.viewModel.MainViewModel
import com.obrador.wanvetools.utils.DownloadUtil
import com.obrador.wanvetools.utils.extension
import com.obrador.wanvetools.utils.FileUtil
import com.obrador.wanvetools.utils.JsonConvert
import com.obrador.wanvetools.utils.ToastUtil

import java.io.File
import java.lang.ref.WeakReference
import java.lang.reflect.Method

class WebUtils(context: Context) {

    /**
     * Receives the messages built by sendHandlerMessage; while it is null, forwarded actions are
     * dropped without any notice.
     */
    private var mHandler: Handler? = null
    /**
     * Held weakly so this object does not keep the activity alive; once it is collected,
     * isEmptyContext turns true.
     */
    private val mContext = WeakReference(context)

    fun setHandler(mHandler: Handler?) {
        this.mHandler = mHandler
    }

    /**
     * Dispatches a request from the web page to the method of this class named by its "action" field.
     */
    fun post(json: String) {
        if (isEmptyContext()) return
        if (json.isBlank()) {
            showIllegalAccess()
            return
        }
        // Only "action" is read here. The full json goes unchanged to the target method, which
        // parses its own "params".
        val action = JsonConvert.analysisJson(json, String::class.java, "action")
        Log.d("TAG", "post html: action=++++++$action++++++++")
        if (action.isNullOrBlank()) {
            showIllegalAccess()
            return
        }
        try {
            // The lookup needs exactly one String parameter, so {"action":"quit"} resolves to
            // quit(String) and never to the no-argument quit().
            val actionMethod = getMethod(action, this.javaClass)
            Log.d("TAG", "post html: json=" + json)
            Log.d("TAG", "post html: actionMethod=" + actionMethod)
            Log.d("TAG", "post html: object=" + this)
            if (actionMethod == null) {
                showIllegalAccess()
                return
            }
            // Exceptions thrown inside the target arrive wrapped by reflection and are only
            // printed below, so the page gets no reply.
            actionMethod.invoke(this, json)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getMethod(methodName: String?, clazz: Class<*>): Method? {
        var method: Method? = null
        try {
            method = clazz.getDeclaredMethod(methodName, String::class.java)
        } catch (e: Exception) {
            // unknown action: reported as an illegal request by the caller
        }
        return method
    }

    private fun showIllegalAccess() {
        mContext.get()?.let {
            ToastUtil.show(it, "非法请求")
        }
    }

    private fun isEmptyContext(): Boolean {
        return mContext.get() == null
    }

    /**
     * The json argument is unused; the String parameter exists so that post's reflective lookup
     * can find this method.
     */
    fun quit(json: String) {
        quit()
    }

    private fun quit() {
        // The cast below requires the constructor's context to be a FragmentActivity.
        if (isEmptyContext()) return
        (mContext.get() as FragmentActivity).finish()
    }

    fun setSystemBar(json: String) {
        Log.d(TAG, "initObserve setSystemBar: json=" + json)
        // A missing or unparsable "params" object gives null, which leads to the illegal-request
        // toast.
        val systemBarSet = JsonConvert.analysisJson(json, SystemBarSet::class.java, "params")
        if (systemBarSet != null) {
            // Unlike the other forwarded actions, this message carries the parsed SystemBarSet
            // rather than the raw json.
            sendHandlerMessage(1, systemBarSet)
        } else {
            showIllegalAccess()
        }
    }

    /**
     * Delivery is asynchronous on the handler's looper, so the receiver runs after this call has
     * returned.
     */
    private fun sendHandlerMessage(what: Int, obj: Any?) {
        mHandler?.let {
            it.sendMessage(
                Message().apply {
                    this.obj = obj
                    this.what = what
                }
            )
        }
    }

    fun shareFile(json: String) {
        Log.d(TAG, "post html shareFile: json=" + json)
        // The raw json is forwarded; the handler's receiver parses it.
        sendHandlerMessage(WebHandler.shareFile, json)
    }

    fun downloadFile(json: String) {
        Log.d(TAG, "post html downloadFile: json=" + json)
        val shareFileInfo = JsonConvert.analysisJson(json, ShareFileInfo::class.java, "params")
        if (shareFileInfo == null) {
            showIllegalAccess()
            return
        }
        var newFileName = shareFileInfo.name
        val context: Context = this.mContext.get() ?: return
        val isPic = FileUtil.isImage(shareFileInfo.name)
        val isVideo = FileUtil.isVideo(shareFileInfo.name)
        // Images and videos get a "download_" name and go to the pictures folder without a clash
        // check. Other files keep their name in Downloads and are renamed below if the name
        // clashes.
        val saveFile = if (isPic || isVideo) {
            newFileName = FileUtil.creatNewName(shareFileInfo.name, "download_")
            savePicPath(context)
        } else {
            val saveFilePath = saveFilePath(context)
            val fileNames = File(saveFilePath).listFiles().map { f -> f.name }
            // append "(1)" before the extension until the name no longer clashes with an existing file
            var isSameFile = true
            while (isSameFile) {
                isSameFile = fileNames.contains(newFileName)
                if (isSameFile) {
                    // For example, "a.pdf" becomes "a(1).pdf", and then "a(1)(1).pdf" if that also
                    // exists; a name without an extension gets "(1)" at its end. The list of names is
                    // read once, before the loop.
                    newFileName = if ("." in newFileName) newFileName.substring(0, newFileName.lastIndexOf(".")) + "(1)." + newFileName.extension()
                        else "$newFileName(1)"
                }
            }
            saveFilePath
        }
        // savePathCommon returns an empty string when no folder could be resolved.
        if (saveFile.isEmpty()) {
            showIllegalAccess()
            return
        }
        // A request must carry either a path to download or base64 content; when it has both, the
        // base64 branch below wins.
        if (shareFileInfo.path.isEmpty()) {
            if (shareFileInfo.base64.isEmpty()) {
                showIllegalAccess()
                return
            }
        }
        if (newFileName.isEmpty()) {
            showIllegalAccess()
            return
        }
        // Rejects names that resolve outside the save folder, such as "../x".
        if (!isInsideFolder(saveFile, newFileName)) {
            showIllegalAccess()
            return
        }
        // Scoped to the activity, so the UI observing loadDialogMsg sees it: a non-empty text
        // shows the progress message and "" clears it.
        val mainViewModel = ViewModelProvider(context as FragmentActivity).get(MainViewModel::class.java)
        // Posted to the main looper so the value is set on the main thread, whichever thread
        // called downloadFile.
        Handler(context.mainLooper).post {
            mainViewModel.loadDialogMsg.value = "文件下载中..."
        }
        if (shareFileInfo.base64.isNotEmpty()) {
            try {
                // The base64 content is decoded and written on the calling thread before the
                // success handling runs.
                FileUtil.saveBase64File(saveFile, newFileName, shareFileInfo.base64).let { file ->
                    Log.d(TAG, "downloadFile: ${file.absoluteFile}")
                    downFileSuccess(
                        context,
                        mainViewModel,
                        file,
                        newFileName,
                        if (isPic) "image" else (if (isVideo) "video" else "")
                    )
                }
            } catch (e: Exception) {
                Log.d(TAG, "downloadFile error: ${e.localizedMessage}")
                Handler(context.mainLooper).post {
                    mainViewModel.loadDialogMsg.value = ""
                }
                ToastUtil.show(
                    context,
                    e.localizedMessage
                )
            }
        } else {
            // Both callbacks clear the progress message, so it never stays on screen after the
            // download ends.
            DownloadUtil.download(
                shareFileInfo.path, saveFile, newFileName,
                success = { file ->
                    downFileSuccess(
                        context,
                        mainViewModel,
                        file,
                        newFileName,
                        if (isPic) "image" else (if (isVideo) "video" else "")
                    )
                },
                exception = {
                    Handler(context.mainLooper).post {
                        mainViewModel.loadDialogMsg.value = ""
                    }
                    ToastUtil.show(
                        context,
                        "文件下载失败!"
                    )
                }
            )
        }
    }

    /**
     * Clears the progress message, copies images and videos into the album, and toasts where the
     * file ended up.
     */
    private fun downFileSuccess(
        context: Context,
        mainViewModel: MainViewModel,
        file: File,
        newFileName: String,
        mimeType: String
    ) {
        Handler(context.mainLooper).post {
            mainViewModel.loadDialogMsg.value = ""
        }
        var path = file.absolutePath
        when (mimeType) {
            "image" -> {
                // On success the toast shows the fixed album folder, not the downloaded file's
                // path. On failure path becomes "", which gives the "下载失败" toast.
                path = if (MyUtil.saveImgToAlbum(context, file.absolutePath)) {
                    "/sdcard/Pictures/家庭档案"
                } else {
                    ""
                }
            }

            "video" -> {
                path = if (MyUtil.saveVideoToAlbum(context, file.absolutePath)) {
                    "/sdcard/Pictures/家庭档案"
                } else {
                    ""
                }
            }

            else -> {
                // Other files stay where they were saved and are passed to the media scanner; the
                // toast shows their absolute path.
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(path),
                    arrayOf("file/*")
                ) { _, _ ->
                }
            }
        }
        ToastUtil.show(
            context, if (path.isEmpty()) {
                "下载失败"
            } else {
                "${(if (mimeType == "image") "图片" else (if (mimeType == "video") "视频" else "文件"))}保存到 $path"
            }
        )
    }

    /**
     * canonicalFile resolves "..", so with folder /d/x the name "../y" becomes /d/y and fails the
     * prefix test. The trailing separator also rejects a sibling such as /d/xy, and a name that
     * resolves to the folder itself.
     */
    private fun isInsideFolder(folder: String, name: String): Boolean {
        return try {
            val baseDir = File(folder).canonicalFile
            val target = File(baseDir, name).canonicalFile
            target.path.startsWith(baseDir.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    private fun savePicPath(context: Context): String {
        return savePathCommon(context, Environment.DIRECTORY_PICTURES)
    }

    private fun saveFilePath(context: Context): String {
        return savePathCommon(context, Environment.DIRECTORY_DOWNLOADS, false)
    }

    /**
     * On API 30+ with [appSpecific] set, saves into the app-specific external dir; otherwise into the public dir.
     */
    private fun savePathCommon(context: Context, type: String, appSpecific: Boolean = true): String {
        // Only images and videos use the app-specific directory on API 30 and above, since
        // downloads pass appSpecific = false. If no external volume is available, the result is null.
        val f: File? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && appSpecific) {
            // Takes the first entry of the app-specific external directories; if it is null, f is
            // null and the result is "".
            ContextCompat.getExternalFilesDirs(context, type).firstOrNull()?.let {
                File(it, "家庭档案").apply { mkdirs() }
            }
        } else {
            // The subfolder is created if absent; the result of mkdirs is not checked, so the path
            // is returned either way.
            File(Environment.getExternalStoragePublicDirectory(type).absolutePath, "家庭档案").apply { mkdirs() }
        }
        return f?.path ?: ""
    }

    fun qrCodeScan(json: String) {
        Log.d(TAG, "post html qrCodeScan: json=" + json)
        // The raw json is forwarded; the scan itself is left to the handler's receiver.
        sendHandlerMessage(WebHandler.qrCodeScan, json)
    }

    fun cameraPhoto(json: String) {
        // Forwarded the same way as qrCodeScan, with the unparsed json as the message object.
        sendHandlerMessage(WebHandler.cameraPhoto, json)
    }

    companion object {
        private const val TAG = "WebUtils"
    }
}
