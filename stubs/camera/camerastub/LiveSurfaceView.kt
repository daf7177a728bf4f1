/*
 * Part of the camera stand-in: a SurfaceView whose holder has a valid Surface and reports it
 * created and sized, as the screen's compositor does, so that the camera preview gets its Surface.
 * VideoView, a SurfaceView too, keeps Robolectric's video behaviour on the same holder.
 */
package camerastub

import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.VideoView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVideoView

@Implements(SurfaceView::class)
open class LiveSurfaceView : ShadowVideoView() {
    private val holder = LiveHolder(fakeSurfaceHolder)

    @Implementation
    override fun getHolder(): SurfaceHolder = holder

    private class LiveHolder(private val fake: FakeSurfaceHolder) : SurfaceHolder by fake {
        private val surface = Surface(SurfaceTexture(0))

        override fun getSurface() = surface

        override fun addCallback(callback: SurfaceHolder.Callback) {
            fake.addCallback(callback)
            // Fires on every add, attached or not, whereas a platform SurfaceView reports creation
            // only once its surface exists.
            callback.surfaceCreated(this)
        }

        override fun setFixedSize(width: Int, height: Int) {
            fake.callbacks.toList().forEach { it.surfaceChanged(this, PixelFormat.RGBA_8888, width, height) }
        }
    }
}

@Implements(VideoView::class)
class LiveVideoView : LiveSurfaceView()
