/*
 * Exercises the watermark overlay fragment and the image stamping utility inside a plain fragment
 * activity. The overlay is wired by hand in the order a caller uses. It is inflated, then given
 * the view model and handler, and only then is initData run. After that it fills its text views,
 * sends messages to the handler and runs a repeating clock. Native graphics mode gives real
 * bitmaps, so the stamped JPEG's pixels and its tamper seal can be checked.
 */
package com.obrador.dahome.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.obrador.dahome.R
import com.obrador.dahome.TestApp
import com.obrador.dahome.ui.water.WaterMoodFragment
import com.obrador.dahome.utils.ImageWaterUtil
import com.obrador.dahome.viewModel.MainViewModel
import com.obrador.wanvetools.utils.SpUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WatermarkTest {
    /**
     * Copies of every message the overlay sends to its handler.
     */
    private val messages = mutableListOf<Message>()
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    /**
     * The overlay inflates into this container, so its views are looked up here.
     */
    private val container = FrameLayout(activity).also { activity.setContentView(it) }

    /** What a caller does: create, inflate, hand over the view model and the handler, start. */
    private fun overlay() = WaterMoodFragment(activity, container).apply {
        inflate()
        activityViewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // The looper recycles a message once handleMessage returns, so a copy is kept
                // instead of the original.
                messages += Message.obtain(msg)
            }
        }
        // initData relies on the view model and handler set above.
        initData()
        ShadowLooper.idleMainLooper()
    }

    private fun text(id: Int) = container.findViewById<TextView>(id).text.toString()

    @Test
    fun overlayShowsTimeAddressAndMoodAndDrawsItself() {
        SpUtil.putString(activity, "mood_mood", "心情不错")
        val water = overlay()
        // The time is filled in later; it shows the date and the time down to minutes.
        TestApp.idleUntil { text(R.id.tv_time).isNotEmpty() }
        assertTrue(text(R.id.tv_time).matches(Regex("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")))
        // Without location permission the address shows its no-permission text, and the view model
        // records that the right is missing.
        assertEquals("无权获取", text(R.id.tv_address))
        assertFalse(water.activityViewModel.hasLocationRight.value!!)
        assertEquals("心情不错", text(R.id.tv_mood))
        // Exactly one message with what = 3 is sent, carrying logo.png.
        assertEquals("logo.png", messages.single { it.what == 3 }.obj)
        val clock = water.timerTask!!
        water.initData()
        // cancel() on a repeating task returns false once it is already cancelled, so a second
        // initData stops the first clock before it starts another.
        assertFalse("starting again stops the first clock", clock.cancel())

        val bitmap = water.createWaterBitmap()!!
        val info = container.findViewById<android.view.View>(R.id.ll_info)
        // The drawn overlay bitmap is as wide as the info block.
        assertEquals(info.width, bitmap.width)
        water.destroy()
    }

    @Test
    fun overlayMovesWithTheOrientation() {
        val water = overlay()
        val info = container.findViewById<android.view.View>(R.id.ll_info)
        water.waterMoveToTopAndRight()
        assertEquals(180f, info.rotation)
        // Each corner sets a rotation and the right-alignment rule; moving back to the left
        // removes the rule, which then reads 0.
        assertEquals(RelativeLayout.TRUE, (info.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_RIGHT])
        water.waterMoveToBottomAndLeft()
        assertEquals(0f, info.rotation)
        assertEquals(0, (info.layoutParams as RelativeLayout.LayoutParams).rules[RelativeLayout.ALIGN_PARENT_RIGHT])
        water.waterMoveToTopAndLeft()
        assertEquals(90f, info.rotation)
        water.waterMoveToBottomAndRight()
        assertEquals(-90f, info.rotation)
        water.destroy()
    }

    @Test
    fun stampSealsThePhotoAndTheSealFindsAChange() {
        val photo = File(activity.cacheDir, "photo.jpg")
        val source = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        photo.outputStream().use { source.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val overlay = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)
        Canvas(overlay).drawColor(Color.WHITE)

        // Stamps a white 100x40 overlay onto a blue 320x240 JPEG.
        assertEquals(1, ImageWaterUtil.createWater(activity, Uri.fromFile(photo), overlay, 320, 240))
        val stamped = android.graphics.BitmapFactory.decodeFile(photo.path)
        // JPEG loss can shift each channel slightly, and setting the low four bits of every
        // channel turns any near-white pixel into pure white; (50, 210) lies inside a 100x40 box
        // at the bottom left.
        assertEquals(Color.WHITE, stamped.getPixel(50, 210) or 0x0F0F0F)
        assertTrue(ImageWaterUtil.checkTamper(photo))

        val bytes = photo.readBytes()
        // Raises by one the first byte inside that range found in the second half of the file.
        val i = (bytes.size / 2 until bytes.size).first { bytes[it] in 0x20..0x7d }
        bytes[i] = (bytes[i] + 1).toByte()
        photo.writeBytes(bytes)
        // After that single-byte change, the seal check fails.
        assertFalse(ImageWaterUtil.checkTamper(photo))
    }

    @Test
    fun stampRequestWithoutItsPartsIsRefused() {
        val request = ImageWaterUtil.CreateWaterRequest()
        // The parts are checked in order: context, then image, then overlay. The first check fails
        // with code 400, and supplying each part brings up the next message.
        assertEquals(400 to "上下文不能为空", ImageWaterUtil.createWater(request).run { code to message })
        request.context = activity
        assertEquals("图片不能为空", ImageWaterUtil.createWater(request).message)
        // A URI to a file that does not exist passes the image check, so only its presence is
        // checked at this step.
        request.fileUri = Uri.fromFile(File(activity.cacheDir, "none.jpg"))
        assertEquals("水印图片不能为空", ImageWaterUtil.createWater(request).message)
    }
}
