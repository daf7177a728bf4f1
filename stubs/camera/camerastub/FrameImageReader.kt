/*
 * Part of the camera stand-in: ImageReaders whose images carry what a camera writes. A JPEG
 * reader's image holds a real JPEG of the reader's size, a YUV reader's image three planes of a grey
 * frame, and each image keeps the time of the frame that produced it.
 */
package camerastub

import android.graphics.ImageFormat
import android.media.Image
import android.media.ImageReader
import android.view.Surface
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import javax.imageio.ImageIO
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowImageReader

@Implements(ImageReader::class)
class FrameImageReader : ShadowImageReader() {
    @RealObject
    private lateinit var reader: ImageReader
    private val timestamps = ConcurrentLinkedQueue<Long>()

    @Implementation
    override fun nativeGetSurface(): Surface = super.nativeGetSurface().also { readers[it] = this }

    @Implementation
    override fun nativeImageSetup(image: Image): Int {
        val status = super.nativeImageSetup(image)
        // An image with no exposed frame waiting gets timestamp 0, whereas a platform reader's
        // image carries the time its producer set.
        Shadow.extract<FrameImage>(image).setTimeStamp(timestamps.poll() ?: 0L)
        return status
    }

    companion object {
        private val readers: MutableMap<Surface, FrameImageReader> = Collections.synchronizedMap(WeakHashMap())

        /** Writes one frame into [surface] when it belongs to an ImageReader. */
        fun expose(surface: Surface, timestamp: Long) {
            val shadow = readers[surface] ?: return
            shadow.timestamps.add(timestamp)
            surface.unlockCanvasAndPost(surface.lockCanvas(null))
        }

        fun jpeg(width: Int, height: Int): ByteArray {
            val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color.GRAY; fillRect(0, 0, width, height); dispose() }
            return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
        }
    }
}

@Implements(className = "android.media.ImageReader\$SurfaceImage", isInAndroidSdk = false)
class FrameImage : ShadowImageReader.ShadowSurfaceImage() {
    @RealObject
    private lateinit var image: Image

    private val framePlanes: Array<Image.Plane> by lazy {
        val width = image.width
        val height = image.height
        if (image.format == ImageFormat.JPEG) {
            arrayOf<Image.Plane>(plane(ByteBuffer.wrap(FrameImageReader.jpeg(width, height)), 0, 0))
        } else {
            arrayOf<Image.Plane>(
                plane(grey(width * height), width, 1),
                plane(grey(width * height / 2), width, 2),
                plane(grey(width * height / 2), width, 2)
            )
        }
    }

    @Implementation
    fun getPlanes(): Array<Image.Plane> = framePlanes

    private fun grey(size: Int) = ByteBuffer.allocateDirect(size).apply { repeat(size) { put(0x80.toByte()) }; rewind() }

    private fun plane(buffer: ByteBuffer, rowStride: Int, pixelStride: Int): Image.Plane = object : Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        // Each call returns a new view starting at position 0, whereas the platform plane returns
        // its one buffer, so reads there move a shared position.
        override fun getBuffer(): ByteBuffer = buffer.duplicate()
    }
}
