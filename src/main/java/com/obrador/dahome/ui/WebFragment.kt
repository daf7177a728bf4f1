/*
 * Hosts the app's web page in a WebView and carries out native actions that the page asks for. The
 * page calls post() through the "appHandler" JavaScript object, and WebUtils hands that JSON to
 * mHandler. mHandler then runs the sharing, QR-scan, camera-page and system-bar actions on the
 * main thread. File uploads begin in onShowFileChooser, which stores the WebView callback in
 * mUploadCallbackAboveL. The flow then goes through permission checks, a chooser popup and a
 * camera, document or list picker, and onActivityResult must finish it by passing URIs or null to
 * that callback. Back-key codes come from the shared MainViewModel and either step back through
 * web history or close the activity.
 */
package com.obrador.dahome.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupWindow

import androidx.core.app.ActivityCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.Navigation

import com.bumptech.glide.Glide
import com.king.zxing.CaptureActivity
import com.obrador.dahome.R
import com.obrador.dahome.databinding.FragmentWebBinding
import com.obrador.dahome.enumclass.WebHandler
import com.obrador.dahome.model.jsrequest.CameraPhotoRequest
import com.obrador.dahome.model.jsrequest.ShareFileInfo
import com.obrador.dahome.model.jsrequest.ShareFileRequest
import com.obrador.dahome.model.jsrequest.SystemBarSet
import com.obrador.dahome.model.qrcode.QRCodeRequest
import com.obrador.dahome.utils.MyUtil
import com.obrador.dahome.utils.UpdateUtils
import com.obrador.dahome.utils.WebUtils
import com.obrador.dahome.viewModel.MainViewModel
import com.obrador.multiselector.ISNav
import com.obrador.multiselector.config.ISListConfig
import com.obrador.wanvetools.utils.AlertUtil
import com.obrador.wanvetools.utils.DateUtil
import com.obrador.wanvetools.utils.DownloadUtil
import com.obrador.wanvetools.utils.FileUtil
import com.obrador.wanvetools.utils.JsonConvert
import com.obrador.wanvetools.utils.SystemUtil
import com.obrador.wanvetools.utils.ToastUtil

import java.io.File
import java.util.Collections
import java.util.Date

import kotlin.streams.toList

/**
 * A Fragment whose web page drives native features; it is both the WebView's JavaScript interface
 * object and the owner of every activity and permission result those features start.
 */
class WebFragment : Fragment() {
    companion object {
        private const val TAG = "WebFragment"

        private const val useCache = 1

        // H5上传代码
        private const val MediaChoose_ResultCode = 0
        /**
         * The request codes below are matched in onActivityResult. The pickers and the camera pass
         * them to startActivityForResult, so each result finds its way back to the pending upload.
         */
        private const val FileChoose_ResultCode = 1
        /**
         * openAlbum also uses this code for the system document picker, so its results are read by
         * onActivityResultAboveL as clip data or a data string, not as a path list.
         */
        private const val Camera_ResultCode = 2

        // 扫一扫代码
        private const val Scan_ResultCode = 3
    }

    /**
     * Assigned in onCreateView; using it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentWebBinding

    //第二次按返回键的时间大于2000ms时则退出
    private var firstBackTime = 0L

    /**
     * Scoped to the activity, so keyCode, systemBar, loadDialogMsg and hideSystemUI are shared
     * with the activity and sibling fragments.
     */
    private lateinit var viewModel: MainViewModel

    // 通用工具类
    private lateinit var webUtils: WebUtils

    //  接受H5文件
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri?>?>? = null

    //  摄影保存uri
    private var imageUri: Uri? = null

    // 接受参数文件类型
    private var imageOrVideo: String = ""

    // 扫描返回JS参数

    private var qrCodeRequest: QRCodeRequest? = null


    /**
     * Inflates the view binding; all WebView work waits until onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without the container, so the view is not attached here; the fragment manager
        // adds the returned root itself.
        binding = FragmentWebBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //获取共享的ViewModel
        viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]

        // WebUtils gets the main-looper handler, and messages sent to it are dispatched by
        // msg.what in mHandler.handleMessage.
        webUtils = WebUtils(requireContext())
        webUtils.setHandler(mHandler)

        // Without a network the fragment navigates to the offline page and returns before initWeb
        // and initObserve. In that case the WebView never loads, and back keys are not observed in
        // this fragment.
        if (!SystemUtil.hasNetWork(requireContext())) {
            jumpPage(R.id.action_webFragment_to_netFragment)
            return
        }
        var url = getString(R.string.app_url)
        // The "[timeMillis]" placeholder becomes the current epoch milliseconds, e.g.
        // 1700000000000, so every launch requests a different URL.
        url = url.replace("[timeMillis]", System.currentTimeMillis().toString())
        Log.d(TAG, "onViewCreated: $url")
        initWeb(url)
        initObserve()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            val builder: StrictMode.VmPolicy.Builder = StrictMode.VmPolicy.Builder()
            // Installs a VM policy built from a fresh builder, which replaces the process's
            // current VM policy.
            StrictMode.setVmPolicy(builder.build())
            builder.detectFileUriExposure()
        }
        UpdateUtils.Update(requireContext(), 0) { }
    }
    // region ----------------------H5回调函数----------------------------------

    /**
     * 聊天中文件分享
     * return {"method": "shareFile", "params": {"filePath":""}}
     */
    fun shareFile(json: String) {

        // Sharing is switched by the can_share_file string resource, and any value other than "1"
        // stops here with a toast.
        val canShare = getString(R.string.can_share_file)
        if (canShare != "1") return ToastUtil.show(requireContext(), "无法分享文件")
        Log.d(TAG, "mytest shareFile: $json")
        // Reads the "params" object of the message into ShareFileRequest; if parsing gives null,
        // the page gets no reply and the user sees a toast.
        val request = JsonConvert.analysisJson(json, ShareFileRequest::class.java, "params")
            ?: return ToastUtil.show(requireContext(), "请求JSON数据有误")
        Log.d(TAG, "mytest shareFile2: ${JsonConvert.toJson(request)}")
        // An empty filePath list ends the call with a toast, before any permission prompt or
        // download.
        request.filePath.apply {
            if (isEmpty()) return ToastUtil.show(requireContext(), "没有需要分享的文件")
        }

        // If write permission is missing, it is requested through the activity with code 1 and the
        // call returns. Nothing here resumes the share, so it runs only on a later call made once
        // permission is held.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                context as FragmentActivity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
            return
        }
        // Flag 1 means the files are handed to the app named by SystemUtil.WinXinPackage after
        // download; any other flag only reports completion.
        downloadShareFile(requireContext(), request.filePath, 1)
    }

    /**
     * 分享指定包名的文件至指定的应用中
     *
     * @param packageName
     *            应用的包名
     * @param uiActivity
     *            应用的界面
     * @param fileList
     *            分享文件(根据不同地后缀来分享的文件类型)
     */
    fun shareFile(
        context: Context,
        fileList: List<File>,
        packageName: String,
        uiActivity: String
    ) {
        // Shares local files with a send intent, aimed at one activity when both packageName and
        // uiActivity are non-empty, or at any app through the chooser otherwise.
        if (fileList.isEmpty()){
            ToastUtil.show(context, "没有需要分享的文件")
            return
        }
        val isSpecific = !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(uiActivity)
        val uris: ArrayList<Uri?> = ArrayList<Uri?>()
        // Only files that exist become URIs, and each one shows its absolute path in a toast;
        // missing files are dropped without notice.
        fileList.stream().forEach { file ->
            if (file.exists()) {
                ToastUtil.show(context, file.absolutePath)
                // Above API 29 the file is exposed through the app's FileProvider as a content
                // URI; older versions use a plain file URI.
                if (Build.VERSION.SDK_INT > 29) {
                    uris.add( getFileProvider(context, file))
                } else {
                    uris.add(Uri.fromFile(file))
                }
            }
        }
        Log.d(TAG, "shareFile downloadShareFile: uris.size = ${uris.size}")
        // Every listed file was missing, so there is nothing to attach.
        if (uris.size == 0){
            ToastUtil.show(context, "没有需要分享的文件")
            return
        }
        var intent = Intent(Intent.ACTION_SEND)
        Log.d(TAG, "shareFile downloadShareFile: uris.size = ${uris.size}")
        // One URI uses ACTION_SEND, with an image MIME type when FileUtil.isImage accepts the URI
        // path. Two or more URIs replace the intent with ACTION_SEND_MULTIPLE and a wildcard type.
        if (uris.size == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris[0])
            if (FileUtil.isImage(uris[0]!!.path!!)) intent.type = "image/*"
            else intent.type = "*/*"
        } else {
            intent = Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            intent.type = "*/*"
        }

        if (isSpecific) {
            // Pins the intent to the given activity so that only that app receives the files.
            intent.component = ComponentName(packageName, uiActivity)
        }

        // NEW_TASK lets startActivity work when the passed context is not an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(
            Intent.createChooser(
                intent,
                "Share"
            )
        )
    }

    /**
     * Builds a content URI for the file. For a package named com.example.app, the authority is
     * "com.example.app.provider", which must match a provider declared by the app. FileProvider
     * throws IllegalArgumentException for a file outside that provider's configured paths.
     */
    private fun getFileProvider(context: Context, file: File): Uri {
        val authority: String = context.packageName + ".provider"
        Log.d(TAG, "shareFile downloadShareFile:authority = $authority")
        val uri = androidx.core.content.FileProvider.getUriForFile(context, authority, file)
        return uri
    }

    /**
     * Saves every requested file under external files/share on its own thread. It counts finished
     * files in fileNum, and when the count reaches the total it either shares the saved files or
     * reports failures.
     */
    private fun downloadShareFile(
        context: Context,
        fileList: List<ShareFileInfo>,
        flag: Int
    ) {
        // Under flag 1 the target app must be installed, or nothing is downloaded.
        if (flag == 1 && !SystemUtil.isInstallApp(context, SystemUtil.WinXinPackage)) {
            ToastUtil.toastError(context, "您需要安装微信客户端！")
            return
        }
        // Synchronized because the per-file threads and download callbacks add to it concurrently.
        val fileListOk: MutableList<File> = Collections.synchronizedList(arrayListOf())
        val fileCount = fileList.size
        val fileNum = MutableLiveData<Int>(-1)
        // Observed with the activity as lifecycle owner, so progress keeps updating if this
        // fragment's view goes away. Each call creates its own LiveData and observer.
        fileNum.observe(
            context as FragmentActivity
        ) {
            if (it != -1) {
                if (fileCount == 1) viewModel.loadDialogMsg.value = "文件下载中..."
                else viewModel.loadDialogMsg.value = "文件正在下载 $it / $fileCount"
                if (it != null) {
                    // Runs once when all files have finished. For example, with fileCount 3 and
                    // two files saved, fileListOk.size is 2 and the toast reports one failed file,
                    // so nothing is shared.
                    if (fileCount == it) {
                        viewModel.loadDialogMsg.value = ""
                        if (fileListOk.size < fileCount) {
                            ToastUtil.toastError(context, "有${(fileCount - fileListOk.size)}份文件下载失败！")
                        } else {
                            if (flag == 1) {
                                SystemUtil.shareFileToWeiXin(context, fileListOk)
                            } else ToastUtil.show(context,"文件下载完成！")
                        }
                    }
                }
            }
        }
        // The app-specific external directory plus "/share"; it is null when external storage is
        // unavailable, and then no thread is started.
        val saveBasePath =
            context.getExternalFilesDir(null)?.absolutePath?.plus("/share")
        if (saveBasePath == null) {
            ToastUtil.toastError(context, "文件下载路径无法创建！")
        } else {
            // Set to 0 on the main thread before any thread starts, so the dialog first shows "0 /
            // n" (or the single-file text) and the increments build on 0.
            fileNum.value = 0
            fileList.forEach { file ->
                val thread = Thread {
                    val newName = FileUtil.creatNewName(file.name, "share_")
                    // Files that carry base64 content are written locally; all others are fetched
                    // from file.path by DownloadUtil.
                    if (file.base64.isNotEmpty()) {
                        try {
                            fileListOk.add(
                                FileUtil.saveBase64File(
                                    saveBasePath,
                                    newName,
                                    file.base64
                                )
                            )
                            // LiveData.value may only be set on the main thread, so the worker
                            // thread posts the increment to the main looper. Failures are counted
                            // too, so the total is still reached.
                            Handler(Looper.getMainLooper()).post {
                                fileNum.value = fileNum.value?.plus(1)
                            }
                            Log.d(TAG, "post downloadShareFile: 111111111")
                        } catch (e: Exception) {
                            Handler(Looper.getMainLooper()).post {
                                fileNum.value = fileNum.value?.plus(1)
                            }
                            Log.d(TAG, "post downloadShareFile: error   ${e.message}")
                        }
                    } else DownloadUtil.download(
                        file.path,
                        saveBasePath, newName,
                        {
                            // The success callback records the saved file and counts it; the
                            // trailing lambda counts a finish without adding a file, so it shows
                            // up as a failure in the final comparison.
                            fileListOk.add(it)
                            fileNum.value = fileNum.value?.plus(1)
                        }, {}
                    ) {
                        fileNum.value = fileNum.value?.plus(1)
                    }
                }
                thread.start()
            }
        }
    }

    /**
     * 调用扫一扫
     */

    fun qrCodeScan(json: String) {
        // Stores the request so its backCall name is available when the scanner returns; a parse
        // failure leaves qrCodeRequest null, and the result is then dropped.
        qrCodeRequest = JsonConvert.analysisJson(json, QRCodeRequest::class.java, "params")
        val intent = Intent(
            context,
            CaptureActivity::class.java
        )
        // Request code 100 is routed to qrCodeScanResult in onActivityResult.
        startActivityForResult(intent, 100)
    }

    private fun qrCodeScanResult(data: Intent?) {
        if (data == null) return
        val bundle = data.extras ?: return ToastUtil.show(requireContext(), "没有数据")
        // The scanned text is read from the "SCAN_RESULT" extra; a missing extras bundle shows a
        // toast instead.
        val result = bundle.getString("SCAN_RESULT")
        qrCodeRequest?.apply {
            Log.d(TAG, "qrCodeScanResult: request.backCall=$backCall")
            // A request without a callback name, or an empty scan result, sends nothing back to
            // the page.
            if (backCall.isEmpty()) return
            if (result.isNullOrEmpty()) return
            // 转义后作为JS单引号字符串参数传入
            val str = result.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r")
            // Backslashes are doubled before quotes are escaped so that the added escapes are not
            // escaped again. For example, a scan of a'b calls window.cb('a\'b') when backCall is
            // "cb".
            binding.webview.evaluateJavascript("window.$backCall('$str')", ValueCallback<String> { })
        }

    }
    // endregion

    // region-------------------------H5文件上传----------------------------------------
    private fun initObserve() {
        // Key codes are forwarded by the activity through the shared ViewModel. 0 is treated as
        // "no key", and observing with viewLifecycleOwner stops delivery once the view is
        // destroyed.
        viewModel.keyCode.observe(viewLifecycleOwner) {
            if (it != 0) onKeyDown(it)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWeb(url: String) {
        // JavaScript and DOM storage must be on for the page and for the appHandler bridge to
        // work.
        binding.webview.apply {
            settings.apply {
                useWideViewPort = true
                loadWithOverviewMode = true
                javaScriptEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                domStorageEnabled = true
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                cacheMode = WebSettings.LOAD_DEFAULT
            }
            // Exposes this fragment to page scripts as window.appHandler; only methods marked
            // @JavascriptInterface, here post(), can be called from JavaScript.
            addJavascriptInterface(this@WebFragment, "appHandler")
            webViewClient = mWebViewClient
            webChromeClient = mWebChromeClient
        }
        // The cookie is set before loadUrl so that the first page request already carries it.
        syncCookie(url)
        binding.webview.loadUrl(url)
    }

    private val mWebViewClient = object : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
        }
    }

    /**
     * Called by the WebView on its JavaScript thread, not the main thread; WebUtils receives the
     * raw JSON, and UI work goes through mHandler.
     */
    @JavascriptInterface
    fun post(json: String) {
        webUtils.post(json)
    }

    /**
     * Copies the "authorization" extra of the activity's launch intent into an "Authorization"
     * cookie for the page URL; when the extra is absent or empty, no cookie is set.
     */
    private fun syncCookie(url: String) {
        val activity = requireActivity()
        val authorization = activity.intent.getStringExtra("authorization")
        if (!authorization.isNullOrEmpty()) {
            CookieSyncManager.createInstance(context)
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setCookie(url, "Authorization=$authorization")
        }
    }

    private var mWebChromeClient: WebChromeClient = object : WebChromeClient() {
        override fun onJsAlert(
            view: WebView,
            url: String,
            message: String,
            result: JsResult
        ): Boolean {
            // Confirming at once and returning true means a page alert() returns without showing
            // any dialog.
            result.confirm()
            return true
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
        }

        // Starts an upload by keeping the WebView callback until a picker or camera result comes
        // back.
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri?>?>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            Log.d(
                "TAG",
                "openImageChoose: onShowFileChooser=${fileChooserParams.acceptTypes[0]},,${fileChooserParams.acceptTypes.size}"
            )
            mUploadCallbackAboveL = filePathCallback
            imageOrVideo = fileChooserParams.acceptTypes.joinToString(",")
            if (imageOrVideo.isEmpty() || imageOrVideo.indexOf("*/*") >= 0) imageOrVideo = "*/*"
            Log.d("TAG", "openImageChoose: onShowFileChooser=$imageOrVideo")
            imageUri = null
            take()
            // Returning true takes charge of filePathCallback; the flow below ends by passing it
            // URIs or null through onReceiveValue or cancelUpLoad.
            return true
        }

    }

    /**
     * 申请权限
     */
    private fun take() {
        Log.d("TAG", "openImageChoose: take")
        // Storage is always checked; camera is checked only when use_file_select is "1", because
        // only that mode offers the camera in the popup.
        val permissions = ArrayList<String>()
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        val useFileSelect = getString(R.string.use_file_select)
        if (useFileSelect == "1" && ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissions.add(Manifest.permission.CAMERA)
        }

        // Uses the fragment's own requestPermissions with code 0, so the answer comes back to
        // onRequestPermissionsResult below, which acts on code 0 alone.
        if (permissions.size > 0) {
            Log.d("TAG", "openImageChoose: noright")
            requestPermissions(permissions.toTypedArray(), 0)
        } else {
            Log.d("TAG", "openImageChoose:")
            openImageChoose()
        }
    }

    /**
     * Resumes the upload after the permission dialog. Any denial cancels the pending upload, and
     * only when all permissions are granted does the chooser open.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Log.d("TAG", "onRequestPermissionsResult: ")
        if (requestCode != 0) return
        var msg = ""
        var isRemindPermission = false
        var isAbsolute = false
        for (i in grantResults.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isAbsolute = true
                // The flag is set only for a denial where the rationale check is false, as after
                // "don't ask again", and once set it stays true for the rest of the loop. For
                // example, storage granted and camera denied with rationale true cancels the
                // upload with no alert.
                isRemindPermission = if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        requireActivity(),
                        permissions[i]
                    )
                ) {
                    true
                } else isRemindPermission
            }
        }
        when (requestCode) {
            0 -> msg = if (isRemindPermission) {
                cancelUpLoad()
                "获取地址必须使用【存储、相机】权限\r\n否则无法正常使用，需要到设置页面手动授权"
            } else {
                // An empty grantResults array has no denials, so it opens the chooser.
                if (isAbsolute) cancelUpLoad()
                else openImageChoose()
                ""
            }

        }
        // The alert is shown only for denials that need a trip to settings; "去授权" opens this app's
        // settings page.
        if (msg.isNotEmpty()) {
            AlertUtil.showAlert(
                requireContext(),
                msg,
                "去授权",
                "忽略",
                {
                    SystemUtil.openSelfSetting(requireContext())
                },
                { }
            )
        }
    }

    /**
     * Passing null tells the page that nothing was chosen. Clearing the field then makes later
     * results for this upload return early.
     */
    private fun cancelUpLoad() {
        mUploadCallbackAboveL?.onReceiveValue(null)
        mUploadCallbackAboveL = null
    }

    /**
     * When use_file_select is "1", a full-screen popup offers camera, video, album and file-folder
     * options; otherwise the album or document picker opens directly.
     */
    private fun openImageChoose() {
        val useFileSelect = getString(R.string.use_file_select)
        if (useFileSelect == "1") {
            val contentView: View =
                LayoutInflater.from(requireContext()).inflate(R.layout.pop_intent_choose, null)
            val activity = requireActivity()
            val isWeiXin = SystemUtil.isInstallApp(activity, SystemUtil.WinXinPackage)
            if (!TextUtils.isEmpty(imageOrVideo) && imageOrVideo.equals("*/*", true)) {
                contentView.findViewById<View>(R.id.tv_video).visibility = View.VISIBLE
                if (isWeiXin) {
                    contentView.findViewById<View>(R.id.tv_weixin).visibility = View.VISIBLE
                }
            }
            // A focusable full-screen popup; the cancel button is the only option that ends the
            // upload itself.
            val window = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
            )
            window.contentView = contentView
            window.isOutsideTouchable = true

            window.showAtLocation(binding.webview, Gravity.CENTER, 0, 0)
            contentView.findViewById<View>(R.id.tv_cancel).setOnClickListener { view: View? ->
                window.dismiss()
                cancelUpLoad()
            }

            contentView.findViewById<View>(R.id.tv_camera).setOnClickListener { view: View? ->
                openCamera(
                    Camera_ResultCode,
                    if (imageOrVideo.equals("*/*", true)) "image" else ""
                )
                window.dismiss()
            }
            contentView.findViewById<View>(R.id.tv_video).setOnClickListener { view: View? ->
                openCamera(
                    Camera_ResultCode,
                    if (imageOrVideo.equals("*/*", true)) "video" else ""
                )
                window.dismiss()
            }
            contentView.findViewById<View>(R.id.tv_xiangce).setOnClickListener { view: View? ->
                openAlbum()
                window.dismiss()
            }
            contentView.findViewById<View>(R.id.tv_weixin).setOnClickListener { view: View? ->
                openWeiXinFile()
                window.dismiss()
            }
        } else {
            openAlbum()
        }
    }

    /**
     * Starts the system camera and writes its output to a timestamped file under the public
     * pictures or movies directory.
     */
    private fun openCamera(result: Int, flag: String = "") {
        imageUri = null

        var isVideo = !TextUtils.isEmpty(imageOrVideo) && imageOrVideo.indexOf("video/") == 0
        if (flag.isNotEmpty()) isVideo = flag == "video"
        // Names look like IMG_yyyyMMdd_HHmmss.jpg, so two captures in the same second get the same
        // name.
        val dateString = DateUtil.getDateToString(Date(), "yyyyMMdd_HHmmss")
        val type: String
        val fileName: String
        val mode: String
        if (isVideo) {
            mode = MediaStore.ACTION_VIDEO_CAPTURE
            type = Environment.DIRECTORY_MOVIES
            fileName = "VID_$dateString.mp4"
        } else {
            mode = MediaStore.ACTION_IMAGE_CAPTURE
            type = Environment.DIRECTORY_PICTURES
            fileName = "IMG_$dateString.jpg"
        }
        //指定开启系统相机的Action
        val intent = Intent(mode)
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
        // The file goes in a "MyApp" folder inside the public directory, and the folder is created
        // if it is missing.
        val outputFilePath =
            Environment.getExternalStoragePublicDirectory(type).toString() + "/MyApp/" + fileName
        val file = File(outputFilePath)
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // Kept so that onActivityResultAboveL can return this file when the camera returns no
        // data.
        imageUri = Uri.fromFile(file)

        //用于保存调用相机拍照后所生成的文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        //跳转到调用系统相机
        startActivityForResult(intent, result)
    }


    private fun openAlbum() {
        Log.d(TAG, "openAlbum: $imageOrVideo")
        if ("*/*" == imageOrVideo) {
            val uri =
                Uri.parse("content://com.android.externalstorage.documents/document/primary:")
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "*/*"
            // Opens the document picker at the root of primary shared storage, with multiple
            // selection allowed.
            intent.putExtra("android.provider.extra.INITIAL_URI", uri)
            startActivityForResult(intent, Camera_ResultCode)
        } else {
            var mode = ISListConfig.FileType.Image
            var title = "选择图片"
            if (!TextUtils.isEmpty(imageOrVideo)) {
                if (imageOrVideo.indexOf("video/") == 0) {
                    mode = ISListConfig.FileType.Video
                    title = "选择视频"
                } else if (imageOrVideo.indexOf("*/*") == 0) {
                    mode = ISListConfig.FileType.Image
                }

            }
            // Supplies the loader the list picker uses to draw thumbnails with Glide.
            ISNav.getInstance()
                .init { context, path, imageView ->
                    Log.d(TAG, "openAlbum: $path")
                    Glide.with(context).load(path).into(imageView)
                }
            //自定义配置
            val config =
                ISListConfig.Builder().multiSelect(true).rememberSelected(false)
                    .btnTextColor(Color.parseColor("#3F51B5"))
                    .statusBarColor(Color.parseColor("#61CDC4"))
                    .title(title)
                    .titleColor(Color.WHITE)
                    .titleBgColor(Color.parseColor("#61CDC4"))
                    .needCamera(false)
                    .maxNum(getString(R.string.max_upload_mun).toInt())
                    .fileType(mode)
                    .build()

            //跳转到图片选择器
            ISNav.getInstance().toListActivity(this, config, MediaChoose_ResultCode)
        }
    }

    /**
     * Lists files from a fixed download folder with the ISNav picker; on API 30 and above this
     * needs all-files access.
     */
    private fun openWeiXinFile() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // Without all-files access the user is pointed to settings and the upload is
                // cancelled at once, so the page has to start it again after access is granted.
                AlertUtil.showAlert(requireContext(),"安卓10及以上版本系统，读取非图片、视频以外的文件，需要存储权限设置为\"允许管理所有文件\"", "忽略", "去授权", {}) {
                    SystemUtil.openSelfSetting(requireContext())
                }
                cancelUpLoad()
                return
            }
        }
        // The folder is fixed, relative to the root of shared external storage.
        val path = Environment.getExternalStorageDirectory().path + "/Download/Weixin"
        ISNav.getInstance()
            .init { context, path, imageView ->
                val dot = path.lastIndexOf(".")
                val ext = if (dot >= 0) path.substring(dot) else ""
                val icon = when (ext.lowercase()) {
                    ".docx", ".doc" -> R.drawable.icon_doc
                    ".pptx", ".ppt" -> R.drawable.icon_ppt
                    ".xlsx", ".xls" -> R.drawable.icon_xls
                    ".txt" -> R.drawable.icon_txt
                    ".pdf" -> R.drawable.icon_pdf
                    ".zip", ".rar" -> R.drawable.icon_zip
                    ".jepg", ".jpg", ".png", ".bmp", ".tif" -> null
                    else -> R.drawable.icon_other
                }
                if (icon!=null)  Glide.with(context).load(icon).into(imageView)
                else Glide.with(context).load(path).into(imageView)
            }
        //自定义配置
        val config =
            ISListConfig.Builder().multiSelect(true).rememberSelected(false)
                .btnTextColor(Color.parseColor("#3F51B5"))
                .statusBarColor(Color.parseColor("#61CDC4"))
                .title("选择文件")
                .titleColor(Color.WHITE)
                .titleBgColor(Color.parseColor("#61CDC4"))
                .needCamera(false)
                .maxNum(getString(R.string.max_upload_mun).toInt())
                .readFilePath(path)
                .build()

        //跳转到图片选择器
        ISNav.getInstance().toListActivity(this, config, FileChoose_ResultCode)
    }

    /**
     * Sends each result to the handler for the feature that started it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        MyUtil.saveDebugLog("onActivityResult: requestCode=${requestCode},resultCode=$resultCode,data=$data")
        when (requestCode) {
            MediaChoose_ResultCode, FileChoose_ResultCode, Camera_ResultCode -> {
                MyUtil.saveDebugLog("onActivityResult1: mUploadCallbackAboveL=${mUploadCallbackAboveL},${requestCode == Camera_ResultCode}")
                // A result that arrives after the upload was cancelled or finished is ignored.
                if (mUploadCallbackAboveL == null) return
                if (resultCode == Activity.RESULT_CANCELED) {
                    cancelUpLoad()
                    return
                } else {
                    MyUtil.saveDebugLog("onActivityResult: mUploadCallbackAboveL=${mUploadCallbackAboveL},${requestCode == Camera_ResultCode}")
                    if (mUploadCallbackAboveL != null) {
                        // Camera and document-picker results carry URIs in the intent; list-picker
                        // results carry file paths under "result".
                        if (requestCode == Camera_ResultCode) onActivityResultAboveL(
                            requestCode,
                            resultCode,
                            data
                        )
                        else resultMultiImage(
                            data?.getStringArrayListExtra("result"),
                            requestCode
                        )
                    }
                }
            }
            Scan_ResultCode -> qrCodeScanResult(data)
            // Both the scan constant and the literal 100 used by qrCodeScan lead to the same
            // result handler.
            100 -> qrCodeScanResult(data)
            else -> cancelUpLoad()
        }
    }

    private fun resultMultiImage(pathList: List<String>?, type: Int) {
        if (mUploadCallbackAboveL == null) return
        if (pathList == null || pathList.isEmpty()) {
            cancelUpLoad()
            return
        }
        val uris = pathList.stream()
            .map { path: String? -> Uri.fromFile(File(path!!)) }.filter{ it != null }.toList().toTypedArray()
        mUploadCallbackAboveL!!.onReceiveValue(uris)
    }

    /**
     * Gathers URIs from a camera or document-picker result and delivers them once.
     */
    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, data: Intent?) {

        if (requestCode != Camera_ResultCode || mUploadCallbackAboveL == null) return
        var results: Array<Uri?>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                val dataString = data.dataString
                val clipData = data.clipData
                // Multi-select results come back as clip data, one URI per item.
                if (clipData != null) {
                    val uris = ArrayList<Uri?>()
                    for (c in 0 until clipData.itemCount) {
                        val uri = clipData.getItemAt(c).uri
                        uris.add(uri)
                    }
                    results = uris.toTypedArray()
                }
                // A single data string overrides any clip data that was read above.
                if (dataString != null) {
                    val uri: Uri = dataString.toUri()
                    results = arrayOf(uri)
                }
            } else {
                // The camera often returns no intent when EXTRA_OUTPUT was given, so the file
                // chosen in openCamera is used instead.
                if (imageUri != null) {
                    results = arrayOf(imageUri)
                }
            }
        }
        // Even when the result is not OK, a pending camera file is still sent. For example, a
        // result code other than OK or CANCELED with no data returns imageUri if it is set.
        if (results == null && imageUri != null) {
            results = arrayOf(imageUri)
        }
        if (results != null) {
            if (mUploadCallbackAboveL != null) {
                Log.d("TAG", "onActivityResultAboveL: ${results[0]?.path}")
                mUploadCallbackAboveL!!.onReceiveValue(results)
            }
            // Cleared after delivery so that a later result cannot call the same callback again.
            mUploadCallbackAboveL = null
        } else {
            cancelUpLoad()
        }
    }

    // endregion---------------------------------------------------------------
    // region---------------------------按键事件--------------------------------------
    private fun onKeyDown(keyCode: Int) {
        // Back first steps through the WebView's history, and the exit check runs only when there
        // is no page to go back to; keys other than back do nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (binding.webview.canGoBack()) {
                binding.webview.goBack() //返回上一页面
                return
            }
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondBackTime = System.currentTimeMillis()
            // Exits only on a second press within 2000 ms. For example, presses at 10000 and 11500
            // close the activity, while a press at 12500 after one at 10000 only shows the toast
            // again.
            if (secondBackTime - firstBackTime > 2000) { //如果两次按键时间间隔大于2秒，则不退出
                ToastUtil.show(requireContext(), "再按一次退出程序")
                firstBackTime = secondBackTime //更新firstTime
            } else { //两次按键小于2秒时，退出应用
                requireActivity().finish()
            }
        }
    }

    /**
     * Runs on the main looper, so the WebView, LiveData and navigation calls below are made on the
     * UI thread; an obj of the wrong type throws ClassCastException.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    // What code 1 carries is a SystemBarSet, passed to the activity through the
                    // shared ViewModel.
                    val systemBarSet = msg.obj as SystemBarSet
                    viewModel.systemBar.value = systemBarSet
                }
                WebHandler.shareFile -> {
                    val fileInfoJSON = msg.obj as String
                    shareFile(fileInfoJSON)
                }
                WebHandler.qrCodeScan -> {
                    qrCodeScan(msg.obj as String)
                }
                WebHandler.cameraPhoto -> {
                    cameraPhoto(msg.obj as String)
                }
            }

        }
    }
    // endregion

//region ----------H5键传递消息--------------

     private fun cameraPhoto(json:String){
            // An empty request only shows a toast; otherwise the system UI is hidden through the
            // ViewModel and the camera page opens.
            if (TextUtils.isEmpty(json)) {
                return ToastUtil.show(requireActivity(), "非法访问，请求JSON为空")
            }
            val request = JsonConvert.analysisJson(json,CameraPhotoRequest::class.java)
            viewModel.hideSystemUI.value=true

                jumpPage(R.id.action_webFragment_to_cameraFragment)

    }


//endregion
    private fun jumpPage(page: Int) {
        // launchWhenStarted holds the navigation until the fragment is at least STARTED, because
        // onViewCreated calls this before the fragment has started. The controller is the one of
        // the activity's navHostFragment.
        lifecycleScope.launchWhenStarted {
            val navController = Navigation.findNavController(requireActivity(), R.id.navHostFragment)
            navController.navigate(page)
        }
    }
}
