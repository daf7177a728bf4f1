/*
 * Runs the camera screen in two modes held in viewModel.cameraType. Mode 0 binds a CameraX
 * preview, JPEG capture and a luminance analyzer. Mode 1 binds a preview and a MediaStore video
 * recorder. onViewCreated wires observers, the orientation sensor, layout sizing and click
 * handlers. After the first layout pass, updateCameraUi measures the screen, picks 4:3 or 16:9 and
 * binds the matching use cases. Every bind calls unbindAll first, so switching tabs replaces the
 * other mode's use cases. Permission requests come back through onRequestPermissionsResult, which
 * resumes the blocked action by request code. A finished photo or video path is stored in
 * viewModel.filePath before navigating to the viewer.
 */
package com.obrador.dahome.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.database.ContentObserver
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.concurrent.futures.await
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.util.Consumer
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.obrador.dahome.MainActivity
import com.obrador.dahome.R
import com.obrador.dahome.databinding.FragmentCameraBinding
import com.obrador.dahome.extend.getAspectRatio
import com.obrador.dahome.extend.getAspectRatioString
import com.obrador.dahome.sensor.OrientationSensorListener
import com.obrador.dahome.utils.CameraZoom
import com.obrador.dahome.viewModel.MainViewModel
import com.obrador.wanvetools.utils.AlertUtil
import com.obrador.wanvetools.utils.DateUtil
import com.obrador.wanvetools.utils.SystemUtil

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.apache.commons.io.FileUtils

/**
 * UI work runs on the main thread, while photo save callbacks and frame analysis run on
 * cameraExecutor.
 */
class CameraFragment : Fragment() {


    /**
     * Assigned in onCreateView and read from outside this class by PhotoSaveCallback,
     * AddressLoadedRunnable and ZoomRatioListener's owner.
     */
    lateinit var binding: FragmentCameraBinding
    /**
     * Scoped to the activity, so cameraType, controlHeight, filePath and errorMsg outlive a
     * recreated fragment and are shared with the screen navigated to.
     */
    internal lateinit var viewModel: MainViewModel

    //相机拍照所需参数------------------------------
    private val cameraId = CameraSelector.LENS_FACING_BACK//记录当前使用的是前置还是后置摄像头

    var hasPermission = true//判断是否还有存储和相机权限

    /**
     * Checked and cleared in resumeInit on every resume.
     */
    var setPermission = false//是否去系统设置页授权了

    private var logoName = ""//软件自带的logo名称

    private var usePoint = true//是否使用手动自定义水印地址


    /**
     * Set only by a successful photo-mode bind; ZoomRatioListener uses it, so zooming does nothing
     * while it is null.
     */
    internal var camera: Camera? = null
    private var preview: Preview? = null
    private var imageAnalyzer: ImageAnalysis? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var modelIndex: Int = 0

    //录像相关
    private var videoCapture: VideoCapture<Recorder>? = null
    lateinit var videoImageAnalysis: ImageAnalysis
    /**
     * Last non-Status event seen by captureListener; the stop button refuses to act once this is a
     * Finalize.
     */
    private lateinit var recordingState: VideoRecordEvent
    /**
     * Non-null from the start of a recording until the stop button clears it; while set, the photo
     * tab is blocked.
     */
    private var currentRecording: Recording? = null


    //视频录制的视图显示尺寸
    private var screenAspectRatio = 0

    /**
     * landscapeType is the latest rotation bucket and landscapeOrg the one last applied; mHandler
     * rebuilds only when they differ.
     */
    private var landscapeType: Int = 0
    private var landscapeOrg: Int = 0


    //各种权限的请求code
    companion object {
        private const val TAG = "obradorCamera"

        //拍照使用权限
        private val photoPermissions = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )

        /**
         * Millisecond timestamp pattern shared by photo file names and video display names.
         */
        private const val FILENAME = "yyyyMMdd_HHmmssSSS"
        private const val PHOTO_EXTENSION = ".jpg"
        private const val RECORDER_VIDEO_BITRATE: Int = 10_000_000

        /** Creates a [File] named with the current date and time */
        private fun createFile(baseFolder: File, format: String, extension: String): File {
            // Makes the folder on demand; the returned File itself is not created here, because
            // ImageCapture writes it.
            if (!baseFolder.exists()) {
                baseFolder.mkdirs()
            }
            // The name is the timestamp plus the extension, so two captures within the same
            // millisecond resolve to the same path.
            return File(
                baseFolder, SimpleDateFormat(format, Locale.CHINA)
                    .format(System.currentTimeMillis()) + extension
            )
        }

        /**
         * Reference ratios that aspectRatio compares the measured screen against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0  // 4:3比例
        private const val RATIO_16_9_VALUE = 16.0 / 9.0 // 16:9比例

        /**
         * Request codes routed in onRequestPermissionsResult; both location codes share one branch
         * there.
         */
        private const val takePhotoPermissionRequestCode = 3
        private const val audioPermissionRequestCode = 2
        private const val takeVideoPermissionRequestCode = 5
        private const val locationPermissionRequestCode = 6
        private const val locationExpPermissionRequestCode = 7
        private const val filePermissionRequestCode = 4

        private const val cameraPermission = Manifest.permission.CAMERA
        private const val audioPermission = Manifest.permission.RECORD_AUDIO
        private const val writePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        private const val locationPermission = Manifest.permission.ACCESS_FINE_LOCATION
        private const val photoDir = "homePhoto"
        private const val videoDir = "homeVideo"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentCameraBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before initObserve and before any click handler reads cameraType.
        viewModel = ViewModelProvider(requireActivity())[MainViewModel::class.java]
        // Needed before the first shutter tap, which builds the photo path from it.
        photoDirectory = MainActivity.getPhotoDirectory(requireContext())

        // Order matters: gravitySensor creates the listener and observer that onResume registers
        // and onStop unregisters.
        initObserve()

        gravitySensor()//重力感应,视图旋转
        initView()
        bindEvent()
    }

    /**
     * Single background thread for ImageCapture save callbacks and LuminosityAnalyzer; created in
     * initView and shut down in onDestroyView.
     */
    private lateinit var cameraExecutor: ExecutorService

    private fun bindEvent() {
        binding.llPoint.setOnClickListener {
            val per = listOf(locationPermission)

            // If the permission is missing, the request goes out with
            // locationPermissionRequestCode, whose granted result calls loadLocation.
            if (checkPermission(per)) {
                loadLocation()
            } else {
                requestPermissions(per, locationPermissionRequestCode)
            }

        }

        binding.llTitleVideo.setOnClickListener {
            // Tapping the video tab while already in video mode does nothing.
            if (viewModel.cameraType == 1) {
                return@setOnClickListener
            }

            initVideo()

        }

        binding.llTitlePhoto.setOnClickListener {
            // Switching to photo mode during a recording is refused with an error message instead.
            if (currentRecording != null) {
                viewModel.errorMsg.value = videoRecordError
                return@setOnClickListener
            }

            if (viewModel.cameraType == 0) {
                return@setOnClickListener
            }
            viewModel.cameraType = 0
            // Gives the photo label the video label's current active colour before greying the
            // video label, so the two colours swap.
            binding.tvTitlePhoto.setTextColor(binding.tvTitleVideo.textColors)
            binding.tvTitleVideo.setTextColor(requireContext().getColor(R.color.gray_text))
            binding.lineTitleVideo.visibility = View.INVISIBLE
            binding.lineTitlePhoto.visibility = View.VISIBLE

            binding.btnCamera.visibility = View.VISIBLE
            binding.btnVideoStop.visibility = View.GONE
            binding.btnVideoPlay.visibility = View.GONE

            binding.llPoint.visibility = View.VISIBLE//显示手动地址定位按钮
            // Rebinding photo use cases also removes the video ones, because bindCameraUseCases
            // calls unbindAll.
            setUpCamera()
        }

        binding.btnVideoPlay.setOnClickListener {
            //录制时需要录像和录音权限
            val audioPer = listOf(cameraPermission, audioPermission, writePermission)

            // Recording needs camera, audio and storage permissions; the result handler for
            // takeVideoPermissionRequestCode can still start a recording without audio.
            if (checkPermission(audioPer)) {
                startVideoRecording(true)
            } else {
                requestPermissions(audioPer, takeVideoPermissionRequestCode)
            }

        }

        binding.btnVideoStop.setOnClickListener {
            // Acts only while a recording exists and has not finalized. Clearing currentRecording
            // re-enables the photo tab, and the Finalize event then arrives later in
            // captureListener.
            if (currentRecording != null && recordingState !is VideoRecordEvent.Finalize) {
                currentRecording?.stop()
                currentRecording = null
                it.visibility = View.GONE
                binding.btnVideoPlay.visibility = View.VISIBLE
            }
        }

        binding.tvLocationCancel.setOnClickListener {
            binding.llLocation.visibility = View.GONE
        }

        binding.tvLocationOpen.setOnClickListener {
            requestPermissions(listOf(locationPermission), locationPermissionRequestCode)
        }

        // One listener serves all touches: CameraZoom.zoom reports a ratio, and the listener
        // floors it and applies it to camera.
        val zoomRatioListener = ZoomRatioListener(this, binding)
        binding.preview.setOnTouchListener { view, motionEvent ->
            CameraZoom.zoom(motionEvent) {
                // The zoom label becomes visible on the first positive ratio and stays visible.
                if (it > 0) {
                    binding.tvZoom.visibility = View.VISIBLE
                }
                zoomRatioListener(it)
            }
        }


    }

    /**
     * Swaps the buttons first, so the stop button is showing before the recorder starts.
     */
    private fun startVideoRecording(audioEnable: Boolean) {
        binding.btnVideoPlay.visibility = View.GONE
        binding.btnVideoStop.visibility = View.VISIBLE
        startRecording(audioEnable)
    }

    private fun loadLocation() {

        // Blocks repeat taps on the point button; AddressLoadedRunnable makes it clickable again.
        binding.llPoint.isClickable = false
    }

    private fun initView() {
        // Created before any binding, because both the analyzer and takePicture use it.
        cameraExecutor = Executors.newSingleThreadExecutor()
        //创建相机适应当前界面

        binding.preview.post {

            // Runs inside post so that the root, preview and llControl sizes are measured before
            // updateCameraUi reads them; before layout they would be zero.
            updateCameraUi()

            //视频条不需要创建预览,相册条才进行预览设置
            if (viewModel.cameraType != 1) {
                // In video mode updateCameraUi has already called initVideo, so binding the photo
                // use cases here is skipped.
                setUpCamera()
            }
        }


    }

    //初始化视频录制界面
    private fun initVideo() {
        //创建视频功能
        initVideoCamera()

        // createPreview reads this value to decide whether to update or create videoCapture.
        viewModel.cameraType = 1
        binding.tvTitleVideo.setTextColor(binding.tvTitlePhoto.textColors)
        binding.lineTitleVideo.visibility = View.VISIBLE
        binding.tvTitlePhoto.setTextColor(requireContext().getColor(R.color.gray_text))
        binding.lineTitlePhoto.visibility = View.INVISIBLE

        // Video mode shows only the start button; the stop button appears once recording starts.
        binding.btnCamera.visibility = View.GONE
        binding.btnVideoStop.visibility = View.GONE
        binding.btnVideoPlay.visibility = View.VISIBLE

        //视频条不需要显示手动地址定位按钮
        binding.llPoint.visibility = View.GONE
        //改变界面视图尺寸
        adjustCameraView(AspectRatio.RATIO_16_9)
    }


    /**
     * Does not wait for the bind: it returns before binding finishes, so videoCapture can still be
     * null right afterwards. The coroutine is tied to the view lifecycle.
     */
    private fun initVideoCamera() {
        // Create the VideoCapture
        viewLifecycleOwner.lifecycleScope.launch {
            bindVideoCaptureUseCase()
        }
    }

    @SuppressLint("RestrictedApi")
    private suspend fun bindVideoCaptureUseCase() {
        // Suspends until the camera provider future completes.
        val cameraProvider =
            ProcessCameraProvider.getInstance(requireContext()).await()
        // 视频尺寸
        val quality = Quality.HD
        val cameraSelector =
            getCameraSelector(cameraId)
        // 创建 QualitySelector
        val qualitySelector =
            QualitySelector.from(quality)
        // 拿到预览宽高比
        val previewAspectRatioString =
            quality.getAspectRatioString(
                quality,
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            )

        // The preview's ConstraintLayout ratio is set from Quality.HD's ratio string, computed
        // with a flag for portrait orientation.
        val containerLayout = binding.preview.layoutParams as ConstraintLayout.LayoutParams
        // Preview 布局使用预览宽高比
        containerLayout.dimensionRatio = previewAspectRatioString
        // 预览尺寸根据预览宽高比的改变而改变
        binding.preview.layoutParams = containerLayout

        videoImageAnalysis = ImageAnalysis.Builder()
            .setTargetResolution(Size(480, 640))
            .setOutputImageRotationEnabled(true)
            .setTargetRotation(Surface.ROTATION_0)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .setOutputImageFormat(ImageAnalysis.OUTPUT_IMAGE_FORMAT_RGBA_8888)
            .build()

        // 配置预览用例
        val previewUseCase =
            Preview.Builder().setTargetAspectRatio(quality.getAspectRatio(quality)).build()
        // Bind surface provider to camera
        previewUseCase.setSurfaceProvider(binding.preview.surfaceProvider)

        // 配置视频录制用例
        val recorder = Recorder.Builder()
            .setQualitySelector(qualitySelector)
            .build()
        // Assigned before binding; startRecording and createPreview depend on it being non-null.
        videoCapture = VideoCapture.withOutput(recorder)

        // Removes the photo-mode use cases before the video preview and recorder are bound.
        cameraProvider.unbindAll()
        // 绑定用例
        cameraProvider.bindToLifecycle(
            viewLifecycleOwner, cameraSelector,
            previewUseCase, videoCapture!!
        )
    }


    //开始录制
    @SuppressLint("MissingPermission")
    private fun startRecording(audioEnable: Boolean = true) {
        // Display name is VID_ plus the FILENAME timestamp plus .mp4.
        val name = "VID_" + DateUtil.getDateToString(pattern = FILENAME) + ".mp4"
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            // On API 29 and later, the file is placed in Movies/homeVideo through RELATIVE_PATH,
            // and its path is precomputed for VideoRecordEventHandler. On older versions
            // videoFilePath is left unchanged, and the handler copies from the returned URI
            // instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/$videoDir")
                videoFilePath = createVideoFile().toString() + "/" + name
            }
        }

        val mediaStoreOutput = MediaStoreOutputOptions.Builder(
            requireActivity().contentResolver,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
        ).setContentValues(contentValues).build()

        // Requires videoCapture from bindVideoCaptureUseCase; the !! throws if the video bind has
        // not completed.
        var recording =
            videoCapture?.output!!.prepareRecording(requireActivity(), mediaStoreOutput)

        //需要录制声音权限 Manifest.permission.RECORD_AUDIO
        if (audioEnable) {
            recording = recording.withAudioEnabled()
        }
        // Events are delivered on the main thread, so captureListener can touch views and fields
        // directly.
        currentRecording = recording.start(mainThreadExecutor, captureListener)
    }

    private fun getCameraSelector(id: Int): CameraSelector {
        val cameraSelector =
            CameraSelector.Builder().requireLensFacing(id).build()
        return cameraSelector
    }


    //视频文件从私有目录转公开目录
    internal fun uriToFile(uri: Uri, context: Context): File? {

        //返回初始文件或构建一个文件
        var file: File? = null
        // A file URI maps straight to its path, a content URI is copied into the video folder, and
        // any other scheme returns null.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            file = File(uri.path!!)
        } else if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            //把文件复制到视频目录
            val contentResolver = context.contentResolver

            // The extension is taken from the URI's MIME type, and the timestamp name matches the
            // one startRecording uses.
            val name =
                "VID_" + DateUtil.getDateToString(pattern = FILENAME) + "." + MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(contentResolver.getType(uri))
            Log.d(TAG, " dddddd uriToFileApiQ: $name")

            // An IOException is logged and not rethrown; if it happens before the copy finishes,
            // null is returned.
            try {
                val inputStream =
                    contentResolver.openInputStream(uri)
                // Either the public Movies/homeVideo folder or the app's filesDir, depending on
                // what createVideoFile could create.
                val cache = createVideoFile()

                val fos = FileOutputStream(File(cache.absolutePath, name))
                FileUtils.copyInputStreamToFile(inputStream, File(cache.absolutePath, name));
                file = File(cache.absolutePath, name)
                fos.close()

                Log.d(TAG, " dddddd uriToFileApiQ 111: ${file.path}")
                inputStream!!.close()
            } catch (e: IOException) {
                Log.d(TAG, " dddddd uriToFileApiQ error: ${e.message}")
                e.printStackTrace()
            }
        }
        return file
    }


    private lateinit var photoDirectory: File


    //权限请求的返回结果
    @SuppressLint("MissingPermission")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.d(TAG, "initView permission onRequestPermissionsResult: requestCode=$requestCode")

        // all on an empty array is true, so a result with no grant entries counts as all granted.
        val allGranted = grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        when (requestCode) {
            // A grant for request code 1 restores hasPermission and runs the network check.
            1 -> {
                if (allGranted) {
                    hasPermission = true
                    getWaterAndLocalInfo()
                }
            }

            //拍照权限
            takePhotoPermissionRequestCode -> {
                // A denied photo permission only shows an alert, whose positive button opens this
                // app's system settings page.
                if (!allGranted) {
                    AlertUtil.showAlert(
                        requireContext(),
                        "需要开启存储、相机权限后，APP才能正常拍照及存放图片",
                        "忽略",
                        "去授权"
                    ) { SystemUtil.openSelfSetting(requireContext()) }
                }
            }

            // Both location request codes reload the location once granted.
            locationPermissionRequestCode, locationExpPermissionRequestCode -> {
                if (allGranted) {
                    loadLocation()
                }
            }

            takeVideoPermissionRequestCode -> {
                if (allGranted) {
                    startVideoRecording(true)
                } else {
                    // Refusing audio alone still lets recording start, just without sound.
                    var audioGranted = false
                    var audioIndex = 0
                    permissions.forEachIndexed { index, s ->
                        if (s == audioPermission) {
                            audioGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED
                            // audioIndex marks the audio entry, so the count below ignores its
                            // result.
                            audioIndex = index
                        }
                    }
                    var deniedCount = 0
                    grantResults.forEachIndexed { index, i ->
                        if (index != audioIndex && i != PackageManager.PERMISSION_GRANTED) {
                            //除录音外有权限被拒绝,就弹窗
                            deniedCount += 1
                        }
                    }

                    // Example: permissions CAMERA, RECORD_AUDIO, WRITE_EXTERNAL_STORAGE with
                    // results granted, denied, granted give audioIndex 1 and deniedCount 0, so
                    // recording starts with audio off.
                    if (deniedCount == 0) {
                        startVideoRecording(audioGranted)
                    } else {
                        val resultText =
                            "需要开启存储、相机权限后，APP才能正常录像及存放视频"
                        AlertUtil.showAlert(
                            requireContext(),
                            resultText,
                            "忽略",
                            "去授权"
                        ) { SystemUtil.openSelfSetting(requireContext()) }
                    }
                }
            }
        }

        //地址全程授权判断
        permissions.forEachIndexed { index, string ->
            if (string == locationPermission) {
                // Runs for every request code, so any result that includes fine location updates
                // hasLocationRight, which initObserve turns into llLocation visibility.
                viewModel.hasLocationRight.value =
                    grantResults[index] == PackageManager.PERMISSION_GRANTED
            }
        }
    }


    /**
     * True only when every entry of photoPermissions is granted.
     */
    private fun hasPermissions(context: Context) = photoPermissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermissions() {
        hasPermissions(requireContext())
    }

    /**
     * Returns false at the first missing permission; an empty list yields true.
     */
    private fun checkPermission(permissions: List<String>): Boolean {
        var has = true

        permissions.forEach {
            has = ContextCompat.checkSelfPermission(
                requireContext(),
                it
            ) == PackageManager.PERMISSION_GRANTED
            if (!has) {
                return false
            }
        }
        return has
    }

    /**
     * List overload forwarding to Fragment.requestPermissions with an array.
     */
    private fun requestPermissions(permissions: List<String>, requestCode: Int) {
        requestPermissions(permissions.toTypedArray(), requestCode)
    }


    //检查网络
    private fun getWaterAndLocalInfo() {
        // Only reports a missing network through errorMsg; nothing else is loaded here.
        if (!SystemUtil.hasNetWork(requireContext())) {
            viewModel.errorMsg.value = "请检查网络是否畅通！"
        }
    }


    //判断权限
    private fun photoCheckRight(): Boolean {
        // If anything is missing, the request goes out with takePhotoPermissionRequestCode and
        // false is returned, so the shutter tap is dropped and must be repeated after granting.
        val allGranted = photoPermissions.all {
            ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED
        }

        if (!allGranted) {
            requestPermissions(photoPermissions, takePhotoPermissionRequestCode)
        }
        return allGranted
    }


    //点击拍摄后要执行的业务
    private fun updateCameraUi() {
        Log.d(TAG, "updateCameraUi: ")
        //拍照事件
        binding.btnCamera.setOnClickListener { view ->
            if (!photoCheckRight()) return@setOnClickListener

            // Does nothing until bindCameraUseCases has created imageCapture.
            imageCapture?.let {
                // Blocks repeat taps; PhotoSaveCallback makes the view clickable again on both
                // success and error.
                view.isClickable = false

                //存储时间戳格式
                val photoFile = createFile(photoDirectory, FILENAME, PHOTO_EXTENSION)
                Log.d(TAG, "updateCameraUi: ${photoDirectory.path}")
                Log.d(TAG, "updateCameraUi: ${photoFile.path}")


                val metadata = ImageCapture.Metadata()

                val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).setMetadata(
                    metadata
                ).build()

                // The save and its callback run on cameraExecutor, not the main thread.
                it.takePicture(
                    outputOptions,
                    cameraExecutor,
                    PhotoSaveCallback(this, view, photoFile, it)
                )
            }
        }

        //视图适应
        val rightHeight = binding.root.height
        val rightWidth = binding.root.width
        // The control bar's height is removed before choosing the ratio; the result must be set
        // before setUpCamera binds, since the use cases read it.
        screenAspectRatio = aspectRatio(rightWidth, rightHeight - binding.llControl.height)

        // A recreated fragment that was in video mode rebuilds the video layout and binding here.
        if (viewModel.cameraType == 1) {
            //视频录制界面跳转会重新加载fragment,显示问题会更新,需要重新处理
            initVideo()
        }
    }

    //4-3显示4 16-9显示16
    private fun aspectRatio(width: Int, height: Int): Int {
        // Example: a 1080 by 2340 root with a 300 px bar gives 2040 / 1080 ≈ 1.89, which is closer
        // to 16/9 ≈ 1.78 than to 4/3 ≈ 1.33, so RATIO_16_9 is chosen.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // On an exact tie between the two distances, 4:3 wins.
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    //设置相册文件镜像
    private fun setGalleryThumbnail(filePath: String?) {
        binding.ivPhoto.post {
        }
    }

    //水印生成失败时删除文件并提示
    private fun createWaterError(file: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().contentResolver.delete(file, null)
        } else {
            file.toFile().delete()
        }
        CoroutineScope(Dispatchers.Main).launch {
            viewModel.errorMsg.value = "图片水印生成失败"
        }
    }


    //init相机启动
    private fun setUpCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())

        // The listener runs on the main executor, so bindCameraUseCases may touch views.
        cameraProviderFuture.addListener(
            {
                // get does not block here, because the listener fires only after the future has
                // completed.
                cameraProvider = cameraProviderFuture.get()

                bindCameraUseCases(Surface.ROTATION_0)
            }, ContextCompat.getMainExecutor(requireContext())
        )


    }

    //调整视图
    @SuppressLint("RestrictedApi")
    private fun adjustCameraView(screenAspectRatio: Int) {
        //相机视图边距适应当前宽高
        var adaptWidth = binding.root.width

        // Integer division happens before the multiply: a width of 1080 gives 1080/3*4 = 1440 for
        // 4:3 and 1080/9*16 = 1920 for 16:9. For widths not divisible by 3 or 9, the remainder is
        // dropped first.
        var adaptHeight =
            if (screenAspectRatio == AspectRatio.RATIO_4_3) {
                Log.d(TAG, "adjustCameraView: 4:3")
                adaptWidth / 3 * 4
            } else {
                Log.d(TAG, "adjustCameraView: 16:9")
                adaptWidth / 9 * 16
            }

        Log.d(TAG, "adjustCameraView: width=$adaptWidth,height=$adaptHeight")

        //控制栏高度定制
        Log.d(TAG, "adjustCameraView: viewModel.controlHeight org=${viewModel.controlHeight}")
        // Computed once per activity-scoped ViewModel: root height minus preview height, for
        // example 2340 - 1440 = 900, but never less than llControl's measured height. Later calls,
        // including those for the other mode, reuse that value.
        if (viewModel.controlHeight == 0) {
            viewModel.controlHeight = binding.root.height - adaptHeight
            if (viewModel.controlHeight < binding.llControl.height) {
                viewModel.controlHeight = binding.llControl.height
            }
        }
        Log.d(TAG, "adjustCameraView: viewModel.controlHeight=${viewModel.controlHeight}")
        val llControlLayout = binding.llControl.layoutParams
        llControlLayout.height = viewModel.controlHeight
        llControlLayout.width = binding.llControl.width
        binding.llControl.layoutParams = llControlLayout

        // If the preview plus the bar overflow the root, the preview takes the full root height
        // and its width is derived from it. For example, a 1800 px root in 16:9 gives 1800/16*9 =
        // 112*9 = 1008.
        if (adaptHeight + binding.llControl.layoutParams.height > binding.root.height) {
            //底部控制栏高出设备高度,进行重定义
            val deviceHeight = binding.root.height
            if ((screenAspectRatio == AspectRatio.RATIO_4_3)) {
                Log.d(TAG, "adjustCameraView: 4:3")
                adaptHeight = deviceHeight
                adaptWidth = adaptHeight / 4 * 3
            } else {
                Log.d(TAG, "adjustCameraView: 16:9")
                adaptHeight = deviceHeight
                adaptWidth = adaptHeight / 16 * 9
            }
        }

        val layout = binding.preview.layoutParams
        layout.width = adaptWidth
        layout.height = adaptHeight

        binding.preview.layoutParams = layout

        Log.d(TAG, "adjustCameraView: width=$adaptWidth,height=$adaptHeight")
        Log.d(TAG, "adjustCameraView: height=${binding.root.height}")
    }


    /** 绑定相机到生命周期 */
    private fun bindCameraUseCases(rotation: Int) {

        //改变界面视图尺寸
        adjustCameraView(screenAspectRatio)

        // 获取相机 Provider
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("相机绑定出错.")

        // 选择要使用的相机与分辨率（这里使用后置摄像头）
        val cameraSelector = CameraSelector.Builder().requireLensFacing(cameraId).build()

        // Preview
        createPreview(rotation)

        //拍摄
        // ImageCapture
        imageCapture = ImageCapture.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()

        //实时图像处理
        // ImageAnalysis
        imageAnalyzer = ImageAnalysis.Builder()
            // We request aspect ratio but no resolution
            .setTargetAspectRatio(screenAspectRatio)
            .build()
            // Set initial analyzer
            .also {
                // The analyzer runs on every frame on cameraExecutor and passes its luminance to
                // LuminosityLogger, which only logs it.
                it.setAnalyzer(cameraExecutor, LuminosityAnalyzer(LuminosityLogger))
            }



        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()

        // Binds the preview that createPreview just stored with the rotation argument. camera is
        // updated only when binding succeeds, and the surface provider is attached after binding.
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector,
                preview, imageCapture, imageAnalyzer
            )

            // Attach the viewfinder's surface provider to preview use case
            preview?.setSurfaceProvider(binding.preview.surfaceProvider)


        } catch (e: Exception) {
            // A failed bind is logged and swallowed, and camera keeps its previous value.
            Log.e(TAG, "相机使用绑定失败", e)
        }
    }

    // 计算每帧平均亮度并统计帧率
    private class LuminosityAnalyzer(listener: ((Double) -> Unit)? = null) : ImageAnalysis.Analyzer {
        /**
         * Timestamps are trimmed below this count, so at most 7 frames feed the average.
         */
        private val frameRateWindow = 8
        private val frameTimestamps = ArrayDeque<Long>(5)
        private val listeners = ArrayList<(Double) -> Unit>().apply {
            listener?.let { add(it) }
        }
        private var lastAnalyzedTimestamp = 0L
        /**
         * Stays -1 until the first frame is analyzed with a listener present.
         */
        var framesPerSecond: Double = -1.0
            private set

        /**
         * Helper extension function used to extract a byte array from an
         * image plane buffer
         */
        private fun ByteBuffer.toByteArray(): ByteArray {
            // Rewinds so that earlier reads of the buffer do not shorten the copy.
            rewind() // Rewind the buffer to zero
            val data = ByteArray(remaining())
            get(data) // Copy the buffer into a byte array
            return data // Return the byte array
        }

        override fun analyze(image: ImageProxy) {
            // Every path closes the image, because CameraX delivers no new frame until the
            // previous one is closed.
            if (listeners.isEmpty()) {
                image.close()
                return
            }

            // Keep track of frames analyzed
            val currentTime = System.currentTimeMillis()
            // push inserts at the head, so the first element is the newest timestamp and the last
            // is the oldest.
            frameTimestamps.push(currentTime)

            // Compute the FPS using a moving average
            while (frameTimestamps.size >= frameRateWindow) frameTimestamps.removeLast()
            val frameTimestampsFirst = frameTimestamps.peekFirst() ?: currentTime
            val frameTimestampsLast = frameTimestamps.peekLast() ?: currentTime
            // Example: 7 timestamps spanning 180 ms give 180/7 ≈ 25.7 ms per frame, about 38.9
            // fps. With a single timestamp the span is 0, and the double division gives infinity.
            framesPerSecond = 1.0 / ((frameTimestampsFirst - frameTimestampsLast).toDouble() /
                    frameTimestamps.size.coerceAtLeast(1)) * 1000.0

            // Analysis could take an arbitrarily long amount of time
            // Since we are running in a different thread, it won't stall other use cases
            lastAnalyzedTimestamp = frameTimestamps.first

            // Since format in ImageAnalysis is YUV, image.planes[0]
            // contains the Y (luminance) plane
            val buffer = image.planes[0].buffer
            // Extract image data from callback object
            val data = buffer.toByteArray()
            // Convert the data into an array of pixel values ranging 0-255
            val pixels = data.map { it.toInt() and 0xFF }
            // Compute average luminance for the image
            val luma = pixels.average()
            // Call all listeners with new value
            listeners.forEach { it(luma) }

            // Bytes are masked with 0xFF above because Kotlin bytes are signed, so a byte of -1
            // counts as 255. Closing the image afterwards releases it for the next frame.
            image.close()
        }
    }


    /**
     * 监听权限设置的返回结果
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume: initView")
        // Also handles the return from the system settings page, via setPermission.
        resumeInit()
    }

    private fun resumeInit() {
        if (setPermission) {
            setPermission = false

            requestPermissions()
        }
        // Registers the gravity listener on every resume, whatever the auto-rotate setting is;
        // onStop removes it again.
        sm?.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_UI)

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the analyzer and save thread once the view is gone.
        cameraExecutor.shutdown()
    }


    //***********重力感应,视图旋转处理*************************************
    private var sm: SensorManager? = null
    /**
     * sensor and listener are internal so that GravitySensorObserver can register them with its
     * own SensorManager.
     */
    internal var sensor: Sensor? = null
    internal var listener: OrientationSensorListener? = null
    private var mSettingsContentObserver: ContentObserver? = null

    private fun gravitySensor() {
        sm = requireContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager

        Log.d(TAG, "gravitySensor: ")
        sm?.let {
            // getDefaultSensor returns null on devices that have no gravity sensor.
            sensor = it.getDefaultSensor(Sensor.TYPE_GRAVITY)
            //new一个监听器类
            listener = OrientationSensorListener(mHandler, requireActivity())
            // This constructor binds to the calling thread's looper, which is the main thread
            // here, so onChange runs there.
            val handler = Handler()

            mSettingsContentObserver = object : ContentObserver(handler) {
                override fun onChange(selfChange: Boolean) {
                    super.onChange(selfChange)
                    //这里可以判断旋转锁定状态
                    val autoRotate = Settings.System.getInt(
                        requireActivity().contentResolver,
                        Settings.System.ACCELEROMETER_ROTATION, 0
                    )
                    if (autoRotate == 1) {
                        it.registerListener(
                            listener,
                            sensor,
                            SensorManager.SENSOR_DELAY_UI
                        ) //注册传感器
                    } else {
                        it.unregisterListener(listener) //取消注册传感器
                    }
                }
            }

            Log.d(TAG, "gravitySensor: registerContentObserver")
            // notifyForDescendants is true, so a change to any Settings.System key re-checks
            // auto-rotate.
            requireActivity().contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI, true,
                mSettingsContentObserver!!
            )
        }

    }

    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                888 -> {
                    // Degrees are bucketed around the four quarter turns: 100 gives ROTATION_90
                    // and 350 gives ROTATION_0. Values outside 0 to 359 also fall back to
                    // ROTATION_0.
                    val afterRotate = msg.arg1
                    Log.e(TAG, "handleMessage: $afterRotate")
                    //以90度为界限,转换成对应的角度值
                    if (afterRotate in 316..359 || afterRotate in 0..45) {
                        landscapeType = Surface.ROTATION_0
                    } else if (afterRotate in 46..135) {
                        landscapeType = Surface.ROTATION_90
                    } else if (afterRotate in 136..225) {
                        landscapeType = Surface.ROTATION_180
                    } else if (afterRotate in 226..315) {
                        landscapeType = Surface.ROTATION_270
                    } else {
                        landscapeType = Surface.ROTATION_0
                    }
                    // Only a bucket change triggers a rebuild, so small jitter within a quarter
                    // turn does nothing.
                    if (landscapeType != landscapeOrg) {
                        landscapeOrg = landscapeType
                        setViewRotation(landscapeType)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onSensorChanged onStop: ")
        removeGravitySensor()
    }

    private fun removeGravitySensor() {
        sm?.unregisterListener(listener)
        // Requires gravitySensor to have created the observer; the !! throws otherwise.
        requireActivity().contentResolver.unregisterContentObserver(mSettingsContentObserver!!)

    }

    //设置设备方向视图旋转适应
    @SuppressLint("UnsafeOptInUsageError")
    private fun setViewRotation(rotation: Int) {
        // Maps the four Surface constants to themselves and anything else to ROTATION_0.
        val rotationAdapt: Int
        when (rotation) {
            Surface.ROTATION_0 -> {
                rotationAdapt = Surface.ROTATION_0
            }
            Surface.ROTATION_90 -> {
                rotationAdapt = Surface.ROTATION_90
            }
            Surface.ROTATION_180 -> {
                rotationAdapt = Surface.ROTATION_180
            }
            Surface.ROTATION_270 -> {
                rotationAdapt = Surface.ROTATION_270
            }
            else -> {
                rotationAdapt = Surface.ROTATION_0
            }
        }

        // Stores a new Preview, which is bound only when bindCameraUseCases next runs.
        createPreview(rotationAdapt)

        // Capture and analysis targets are updated in place, so later photos are saved in the new
        // orientation.
        imageCapture?.targetRotation = rotationAdapt
        // Surface rotation constants run from 0 to 3, so the zoom label below turns 90 degrees per
        // step; ROTATION_270 gives 270.
        imageAnalyzer?.targetRotation = rotationAdapt

        //缩放提示旋转
        binding.tvZoom?.rotation = 90f * rotationAdapt

    }

    private fun createPreview(rotationAdapt: Int) {
        preview =
            Preview.Builder()
                .setTargetAspectRatio(screenAspectRatio)
                // Set initial target rotation
                .setTargetRotation(rotationAdapt)
                .build()

        //根据模式显示录制界面
        if (viewModel.cameraType == 1) {
            // In video mode, updates the recorder's rotation, or starts the video bind if
            // videoCapture has not been created yet.
            videoCapture?.let {
                it.targetRotation = rotationAdapt
            } ?: let {
                //此处有可能videoCapture未被实例化
                initVideoCamera()
            }
        }

        Log.d(TAG, "createPreview: rotation=$rotationAdapt")
    }

    //观察位置权限状态
    private fun initObserve() {
        viewModel.hasLocationRight.observe(viewLifecycleOwner) {
            // A granted location permission hides the location prompt, and a denied one shows it.
            binding.llLocation?.visibility = if (it) View.GONE else View.VISIBLE
        }
    }

    //申请位置权限
    private fun requestLocationRight() {
        requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), locationExpPermissionRequestCode)
    }

    private fun addressLoaded() {
        binding.tvPoint?.let {
            it.visibility = View.VISIBLE
            it.postDelayed(AddressLoadedRunnable(it, this), 2000)
        }
    }

    private fun createVideoFile(): File {
        // The preferred target is the public Movies/homeVideo folder.
        val moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath
        val file = File(moviesDir, videoDir)
        // The mkdirs result is ignored; the existence check decides, and the app's private
        // filesDir is the fallback.
        file.mkdirs()
        return if (file.exists()) {
            file
        } else {
            val appContext = requireContext().applicationContext
            appContext.filesDir
        }
    }


    /****视频部分********************************************/
    //录制回调
    var videoFilePath = ""
    private val videoRecordError = "请完成视频录制再使用"
    /**
     * Lazy, so requireContext is only called once the fragment is attached and the first recording
     * starts.
     */
    private val mainThreadExecutor by lazy { ContextCompat.getMainExecutor(requireContext()) }
    private val captureListener = Consumer<VideoRecordEvent> { event ->
        // 缓存录制状态
        if (event !is VideoRecordEvent.Status) {
            // Status events are skipped, so recordingState always holds the last lifecycle event,
            // such as Start or Finalize.
            recordingState = event
        }

        if (event is VideoRecordEvent.Finalize) {
            //录制结束!
            lifecycleScope.launch {
                // On error only a log line is written, with no navigation.
                if (event.hasError()) {
                    Log.e(TAG, "captureListener: error=${event.error}")
                } else {
                    Log.d(TAG, "captureListener: ${event.outputResults.outputUri}")
                    // Runs on this main-thread coroutine; the handler does its own navigation.
                    VideoRecordEventHandler(this@CameraFragment, event).run()
                }
            }

        }
    }

}
