/*
 * Part of the camera stand-in: a capture session that behaves as a camera's does. Each capture,
 * and the first of each repeating request, "exposes" a frame: every ImageReader among the request's
 * targets receives an image stamped with the frame's time, and the callback hears the capture
 * start and complete. Robolectric's own session reports nothing.
 */
package camerastub

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.CaptureResult
import android.os.Handler
import android.os.SystemClock
import android.view.Surface
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl
import org.robolectric.shadows.TotalCaptureResultBuilder

@Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
class FrameCaptureSession : ShadowCameraCaptureSessionImpl() {
    @RealObject
    private lateinit var session: CameraCaptureSession

    /**
     * With no handler the callbacks run at once on the calling thread, whereas the platform
     * session posts them to that thread's looper.
     */
    @Implementation
    override fun capture(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        expose(request, handler?.let { Executor { r -> it.post(r) } } ?: Executor { it.run() }, callback)

    @Implementation
    override fun captureSingleRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        expose(request, executor, callback)

    @Implementation
    override fun setRepeatingRequest(request: CaptureRequest, callback: CameraCaptureSession.CaptureCallback?, handler: Handler?): Int =
        capture(request, callback, handler)

    @Implementation
    override fun setSingleRepeatingRequest(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int =
        expose(request, executor, callback)

    private fun expose(request: CaptureRequest, executor: Executor, callback: CameraCaptureSession.CaptureCallback?): Int {
        val sequence = sequences.incrementAndGet()
        val frame = frames.incrementAndGet()
        val timestamp = SystemClock.elapsedRealtimeNanos() + frame
        executor.execute {
            callback?.onCaptureStarted(session, request, timestamp, frame)
            request.targets.forEach { surface: Surface -> FrameImageReader.expose(surface, timestamp) }
            val result = TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_TIMESTAMP, timestamp)
                .setSequenceId(sequence)
                .build()
            callback?.onCaptureCompleted(session, request, result)
            // Sent for repeating requests too, straight after their one frame; on the platform a
            // repeating sequence completes only when it is stopped or replaced.
            callback?.onCaptureSequenceCompleted(session, sequence, frame)
        }
        return sequence
    }

    private companion object {
        val sequences = AtomicInteger()
        val frames = AtomicLong()
    }
}
