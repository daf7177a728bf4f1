/*
 * Drives the camera page end to end under Robolectric with shadowed camera classes. openCamera
 * grants permissions, installs a back camera and a gravity sensor, starts the app and has the web
 * page ask for the camera. Each test then taps controls or feeds sensor, touch or recording
 * events, waiting with TestApp.idleUntil where CameraX answers from other threads. Results are
 * read from view visibility and text, the activity's viewModel, navigation destinations,
 * MediaStore inserts and, by reflection, private fields of CameraFragment.
 */
package com.obrador.dahome.ui

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.camera.video.RecordingEvents
import androidx.camera.video.VideoRecordEvent
import androidx.core.util.Consumer
import camerastub.BackCamera
import camerastub.FrameCaptureSession
import camerastub.FrameImage
import camerastub.FrameImageReader
import camerastub.LiveSurfaceView
import camerastub.LiveVideoView
import com.obrador.dahome.MainActivity
import com.obrador.dahome.R
import com.obrador.dahome.TestApp
import com.obrador.dahome.utils.MyUtil
import java.io.File
import kotlin.math.cos
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.util.ReflectionHelpers

/**
 * Replaces the camera session, the image reader, the image and the preview and video views with
 * shadows, so capture works without hardware.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FrameCaptureSession::class, FrameImageReader::class, FrameImage::class,
    LiveSurfaceView::class, LiveVideoView::class])
class CameraPageTest {
    /**
     * Every permission the page asks for; tests pass a shorter list to leave the rest denied.
     */
    private val all = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION)

    /** The web page's cameraPhoto action opens the camera page on the stand-in back camera. */
    private fun openCamera(vararg granted: String = all): Pair<MainActivity, CameraFragment> {
        BackCamera.install(TestApp.app)
        val sensors = TestApp.app.getSystemService(SensorManager::class.java)
        // The gravity sensor the page listens to for rotation.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
        shadowOf(TestApp.app).grantPermissions(*granted)
        val activity = TestApp.start()
        TestApp.web(activity).post("""{"action":"cameraPhoto","params":{"type":"photo"}}""")
        ShadowLooper.idleMainLooper()
        val fragment = TestApp.page(activity) as CameraFragment
        // The camera is bound off the main thread, so the looper is pumped until the fragment has
        // it.
        TestApp.idleUntil { fragment.camera != null }
        return activity to fragment
    }

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** The shutter saves a photo, which the viewer then shows. */
    private fun takePhoto(activity: MainActivity): File {
        click(activity, R.id.btnCamera)
        // Saving finishes on other threads before the viewer page is reached.
        TestApp.idleUntil { TestApp.destination(activity) == R.id.viewPhotoFragment }
        return File(activity.viewModel.filePath)
    }

    private fun previewSize(activity: MainActivity) =
        activity.findViewById<View>(R.id.preview).layoutParams.let { it.width to it.height }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    fun aTallScreenGetsASixteenToNinePreview() {
        val (activity, _) = openCamera()
        // 360 dp wide gives 360 px at this density, and 360 × 16 / 9 = 640 high.
        assertEquals(360 to 640, previewSize(activity))
    }

    @Test
    fun photoIsSavedThenShownAndKeptByOk() {
        val (activity, _) = openCamera()
        // Robolectric's 320 x 470 screen is nearer 4:3, and the preview gives way to the controls
        assertEquals(351 to 470, previewSize(activity))
        val photo = takePhoto(activity)
        assertTrue(photo.path, photo.parentFile!!.name == "homePhoto" && photo.length() > 0)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.iv_photo).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.video_viewer).visibility)

        click(activity, R.id.tv_ok)
        TestApp.idleUntil { TestApp.destination(activity) == R.id.webFragment }
        // The last MediaStore insert is the copy of the photo made by tv_ok.
        val row = shadowOf(activity.contentResolver).insertStatements.last()
        assertEquals("DCIM/homePhoto/", row.contentValues.getAsString(MediaStore.Images.Media.RELATIVE_PATH))
        assertEquals(photo.name, row.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        // A path with .gone appended does not exist, so no copy is made and false comes back.
        assertFalse("a photo that can't be copied is not saved", MyUtil.saveImgToAlbum(activity, "$photo.gone", "homePhoto"))

        val webView = TestApp.webView(activity)
        // With history in the web view, each back key goes back a page there instead of closing
        // the activity.
        shadowOf(webView).setCanGoBack(true)
        repeat(2) { activity.onKeyDown(KeyEvent.KEYCODE_BACK, null) }
        assertEquals(2, shadowOf(webView).goBackInvocations)
        assertFalse("only the page shown hears the back key", activity.isFinishing)
    }

    @Test
    fun againDeletesThePhotoAndReturnsToTheCamera() {
        val (activity, _) = openCamera()
        val photo = takePhoto(activity)
        click(activity, R.id.tv_again)
        TestApp.idleUntil { TestApp.destination(activity) == R.id.cameraFragment }
        // The photo file is removed before the camera is shown again.
        assertFalse(photo.exists())
    }

    /**
     * Reads a private CameraFragment field by name. It is null while the field is unset, and a
     * wrong type fails only where the value is used.
     */
    private fun <T> CameraFragment.field(name: String): T? =
        CameraFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(this) as T?

    @Test
    fun videoRecordsStopsAndTheFinishedRecordingOpensInTheViewer() {
        val (activity, fragment) = openCamera()
        click(activity, R.id.ll_title_video)
        assertEquals(1, activity.viewModel.cameraType)
        // Video capture is bound on other threads after the tab switch, so play waits until it
        // exists.
        TestApp.idleUntil { fragment.field<Any>("videoCapture") != null }
        click(activity, R.id.btn_video_play)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_video_stop).visibility)
        val video = File(fragment.videoFilePath)
        assertEquals("homeVideo", video.parentFile!!.name)

        // the device's encoder reports the recording started, then finished
        val events = fragment.field<Consumer<VideoRecordEvent>>("captureListener")!!
        // Events are handed to the page's listener directly, with started sent before stop and
        // finished after it.
        events.accept(RecordingEvents.started(video))
        click(activity, R.id.btn_video_stop)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_video_play).visibility)
        // Gives the file content before the finished event, so the viewer has something to open.
        video.writeText("video")
        events.accept(RecordingEvents.finished(video))
        TestApp.idleUntil { TestApp.destination(activity) == R.id.viewPhotoFragment }
        assertEquals(video.path, activity.viewModel.filePath)
        val player = activity.findViewById<android.widget.VideoView>(R.id.video_viewer)
        assertEquals(View.VISIBLE, player.visibility)
        // VideoView keeps its source in the private field mUri, which must be the file path parsed
        // as a Uri.
        assertEquals(android.net.Uri.parse(video.path), ReflectionHelpers.getField<android.net.Uri>(player, "mUri"))
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun pinchZoomsFromOneToFourFlooredToOneDecimal() {
        val (activity, fragment) = openCamera()
        val preview = activity.findViewById<View>(R.id.preview)
        fun pinch(from: Float, to: Float) {
            // The two moves set the starting and ending distance between the two fingers, and
            // lifting the second finger ends the gesture.
            for ((action, spread) in listOf(MotionEvent.ACTION_MOVE to from, MotionEvent.ACTION_MOVE to to,
                    MotionEvent.ACTION_POINTER_UP to to)) {
                val pointers = arrayOf(MotionEvent.PointerProperties().apply { id = 0 },
                    MotionEvent.PointerProperties().apply { id = 1 })
                val coords = arrayOf(MotionEvent.PointerCoords().apply { x = 100f; y = 100f },
                    MotionEvent.PointerCoords().apply { x = 100f + spread; y = 100f })
                val now = SystemClock.uptimeMillis()
                preview.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 2, pointers, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
            }
            ShadowLooper.idleMainLooper()
        }
        val label = activity.findViewById<TextView>(R.id.tv_zoom)
        // From zoom 1, a spread going from 100 to 237 px scales by 2.37, shown floored as 2.3X.
        pinch(100f, 237f)
        assertEquals(View.VISIBLE, label.visibility)
        assertEquals("2.3X", label.text.toString())
        // The camera's zoom state updates asynchronously, so the looper is pumped until it reads
        // 2.3.
        TestApp.idleUntil { fragment.camera!!.cameraInfo.zoomState.value!!.zoomRatio == 2.3f }
        // A tenfold spread would pass 4, so the zoom stops at 4.0.
        pinch(100f, 1000f)
        assertEquals("4.0X", label.text.toString())
        // Shrinking the spread a hundredfold would fall below 1, so the zoom stops at 1.0.
        pinch(1000f, 10f)
        assertEquals("1.0X", label.text.toString())
    }

    @Test
    fun gravityTurnsIntoTheRotationOfItsBand() {
        val (activity, _) = openCamera()
        val sensors = TestApp.app.getSystemService(SensorManager::class.java)
        val label = activity.findViewById<View>(R.id.tv_zoom)
        fun tilt(angle: Int) {
            // Builds a gravity vector of 9.8 in the screen plane, so the listener never sees a
            // flat device, and tilt(a) makes the listener report a. For 46, phi is 44°, x becomes
            // 7.05 and y becomes -6.81 after negation, and 90 - 44 gives 46.
            val phi = Math.toRadians(90.0 - angle)
            val values = floatArrayOf(-(9.8 * cos(phi)).toFloat(), (9.8 * sin(phi)).toFloat(), 0f)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)).setValues(values)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build())
            ShadowLooper.idleMainLooper()
        }
        // Rotations snap to bands: 46..135 gives 90, 136..225 gives 180, 226..315 gives 270, and
        // 316 through 45 gives 0. Each pair checks one edge of a band.
        for ((angle, rotation) in listOf(46 to 90f, 45 to 0f, 135 to 90f, 136 to 180f, 225 to 180f,
                226 to 270f, 315 to 270f, 316 to 0f)) {
            tilt(angle)
            assertEquals("angle $angle", rotation, label.rotation)
        }
    }

    @Test
    fun onlyDeniedAudioStillRecordsOtherDenialsPromptForSettings() {
        // Only camera and storage are granted, leaving audio and location denied.
        val (activity, fragment) = openCamera(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(activity, R.id.ll_title_video)
        TestApp.idleUntil { fragment.field<Any>("videoCapture") != null }
        click(activity, R.id.btn_video_play)
        val request = shadowOf(activity).lastRequestedPermission
        // Answers the request by denying only audio and granting everything else asked for.
        val results = request.requestedPermissions.map {
            if (it == Manifest.permission.RECORD_AUDIO) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
        }.toIntArray()
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_video_stop).visibility)
        // Missing audio alone neither stops recording nor raises the settings prompt.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun deniedCameraLeadsToTheSettingsPrompt() {
        val (activity, _) = openCamera(Manifest.permission.CAMERA)
        click(activity, R.id.btnCamera)
        // The shutter asks for the permissions it lacks, and the last request is answered below.
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        ShadowLooper.idleMainLooper()
        assertEquals("去授权", ShadowAlertDialog.getLatestAlertDialog()
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).text)
    }

    @Test
    fun locationBannerShowsWhileLocationIsNotGrantedAndAsksForIt() {
        val (activity, _) = openCamera(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The banner follows this flag, so clearing it shows the banner.
        activity.viewModel.hasLocationRight.value = false
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_location).visibility)
        click(activity, R.id.tv_location_open)
        val location = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), location.requestedPermissions.toList())
        activity.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_location).visibility)
        // Once location is granted, ll_point no longer takes taps.
        assertFalse(activity.findViewById<View>(R.id.ll_point).isClickable)
    }

    @Test
    fun viewerWithoutAFileSaysSo() {
        val activity = TestApp.start()
        // With no file path, the viewer opens straight into its not-found dialog, which is read
        // through the tvMes view of the shared dialog layout.
        activity.viewModel.filePath = ""
        activity.navController!!.navigate(R.id.viewPhotoFragment)
        ShadowLooper.idleMainLooper()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("文件不存在!", dialog.findViewById<TextView>(com.obrador.wanvetools.R.id.tvMes).text)
    }
}
