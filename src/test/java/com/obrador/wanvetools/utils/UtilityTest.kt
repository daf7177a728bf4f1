/*
 * Exercises the utility objects under Robolectric with fixed inputs and worked expected values,
 * mostly as round trips: what is encrypted, saved or stored must come back unchanged. What cannot
 * be read must give "" or null rather than throw. Every test uses the one application context,
 * whose preference store, cache folder and record of the latest popup carry state between the
 * calls within a test.
 */
package com.obrador.wanvetools.utils

import android.graphics.Bitmap
import android.graphics.Color
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import java.io.File
import java.security.KeyPairGenerator
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class UtilityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun desRoundTripsInBothFormsAndRefusesAShortKey() {
        // The Chinese text and the characters +, / and = check that non-ASCII input and Base64's
        // own symbols survive the round trip.
        val text = "家庭档案 +/= 2026"
        val sealed = DESUtil.encryptDES("12345678", "87654321", text)
        assertEquals(text, DESUtil.decryptDES("12345678", "87654321", sealed))
        assertEquals("", DESUtil.decryptDES("abcdefgh", "87654321", sealed))

        // Plain Base64 of forty ciphertexts this long would almost surely contain a + or a /, so
        // finding neither shows the URL form avoids both; each must still decode to its own
        // numbered text.
        val forUrl = (1..40).map { DESUtil.encryptDESForURL("12345678", "87654321", "$text$it") }
        assertTrue(forUrl.none { it.contains('+') || it.contains('/') })
        forUrl.forEachIndexed { i, s -> assertEquals("$text${i + 1}", DESUtil.decryptDESForURL("12345678", "87654321", s)) }

        val refused = runCatching { DESUtil.encryptDES("1234567", "87654321", text) }.exceptionOrNull()
        assertEquals("加密失败，key不能小于8位", refused?.message)
    }

    @Test
    fun rsaRoundTripsWithAGeneratedKeyPair() {
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.generateKeyPair()
        val public = Base64.getEncoder().encodeToString(pair.public.encoded)
        val private = Base64.getEncoder().encodeToString(pair.private.encoded)
        val sealed = RSAUtil.encrypt("password-1", public)
        assertEquals("password-1", RSAUtil.decrypt(sealed, private))
        // An over-long input and a ciphertext that isn't Base64 both give "" instead of throwing.
        assertEquals("", RSAUtil.encrypt("x".repeat(118), public))
        assertEquals("", RSAUtil.decrypt("not base64!", private))
    }

    @Test
    fun datesShiftByEightHoursAndDurationsFormat() {
        val pattern = "yyyy-MM-dd HH:mm:ss"
        // Worked: 03:00 on 1 January less eight hours is 19:00 the day before, crossing into 2025;
        // 20:00 plus eight is 04:00 the next day.
        assertEquals("2025-12-31 19:00:00", DateUtil.dataTimeToUTC("2026-01-01 03:00:00", pattern))
        assertEquals("2026-01-01 04:00:00", DateUtil.uTCToLocalTime("2025-12-31 20:00:00", pattern))
        assertEquals("", DateUtil.dataTimeToUTC("not a date", pattern))
        // 125 s is 2 min 5 s, shown as 02:05; 3725 s is 1 h 2 min 5 s and gains an hour field.
        assertEquals("02:05", DateUtil.convToUIDuration(125))
        assertEquals("01:02:05", DateUtil.convToUIDuration(3725))
        assertEquals("", DateUtil.getDateToString(0L))
        assertEquals("20260102", DateUtil.getDateToString(DateUtil.toCalender("2026-01-02", "yyyy-MM-dd")!!.time, "yyyyMMdd"))
        assertNull(DateUtil.formatGMT8("2017-08-28T19:56:00.000+09:00"))
    }

    /**
     * Mutable fields with defaults, named as the params keys, so the parser can fill an instance.
     */
    class Bar { var color = ""; var textType = 0 }

    @Test
    fun jsonIsReadByTopLevelKey() {
        val json = """{"action":"setSystemBar","params":{"color":"#fff","textType":1}}"""
        assertEquals("setSystemBar", JsonConvert.analysisJson(json, String::class.java, "action"))
        val bar = JsonConvert.analysisJson(json, Bar::class.java, "params")
        assertEquals("#fff" to 1, bar.color to bar.textType)
        assertNull(JsonConvert.analysisJson<Bar>(json, Bar::class.java, "missing"))
        assertEquals(listOf(1, 2), JsonConvert.parseJsonArrayList("[1,2]", Int::class.java))
    }

    @Test
    fun fileNamesTypesAndBase64Files() {
        // Extensions match ignoring case; ".png" has no name before the dot and "clip" has no
        // extension, so both are refused.
        assertTrue(FileUtil.isImage("a.JPG"))
        assertFalse(FileUtil.isImage(".png"))
        assertTrue(FileUtil.isVideo("clip.mp4"))
        assertFalse(FileUtil.isVideo("clip"))
        assertEquals("c.png", FileUtil.getNameFromUrl("http://x/a/b/c.png"))
        assertTrue(FileUtil.creatNewName("x.PDF", "share_").matches(Regex("share_\\d+\\.pdf")))

        val dir = File(context.cacheDir, "b64").path
        val png = byteArrayOf(1, 2, 3, 4)
        val plain = FileUtil.saveBase64File(dir, "plain.bin", Base64.getEncoder().encodeToString(png))
        val uri = FileUtil.saveBase64File(dir, "uri.png", "data:image/png;base64," + Base64.getEncoder().encodeToString(png))
        assertTrue(png.contentEquals(plain.readBytes()) && png.contentEquals(uri.readBytes()))
        assertFalse("a photo that can't be copied is not saved", SystemUtil.saveImgToAlbum(context, "$dir/missing.jpg", "x"))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun imagesRotateFlipAndSampleDown() {
        val image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.BLUE)
            setPixel(0, 0, Color.RED)
        }
        val turned = ImageUtils.getRotatedBitmap(image, 90)
        // Turning by 90° swaps the sides: 400×300 becomes 300×400.
        assertEquals(300 to 400, turned.width to turned.height)
        // The red marker at (0,0) lands at (399,0), the last column, after a horizontal flip.
        assertEquals(Color.RED, ImageUtils.getFlipBitmap(image).getPixel(399, 0))

        val jpeg = ImageUtils.Bitmap2Bytes(image)
        // A 400×300 image asked for 100×75 comes back at exactly a quarter per side, while a
        // 300×300 target keeps the full size.
        val sampled = ImageUtils.samplingRate(jpeg, 100, 75)
        assertEquals(100 to 75, sampled.width to sampled.height)
        assertEquals(400 to 300, ImageUtils.samplingRate(jpeg, 300, 300).run { width to height })
    }

    @Test
    fun preferencesKeepValuesByKey() {
        SpUtil.putString(context, "k", "v")
        SpUtil.putInt(context, "n", 3)
        SpUtil.putString(context, "list", "[\"a\",\"b\"]")
        assertEquals("v" to 3, SpUtil.getString(context, "k", "") to SpUtil.getInt(context, "n", 0))
        assertEquals(listOf("a", "b"), SpUtil.getListData(context, "list", String::class.java))
        SpUtil.remove(context, "k")
        assertEquals("gone", SpUtil.getString(context, "k", "gone"))
    }

    @Test
    fun loadingPopupAndErrorDialogShowTheirMessages() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LoadPopup.show(activity, "加载中")
        val popup = shadowOf(context).latestPopupWindow
        assertTrue(popup.isShowing)
        assertEquals("加载中", popup.contentView.findViewById<TextView>(com.obrador.wanvetools.R.id.tvLoad).text)
        assertFalse(LoadPopup.dismiss()!!.isShowing)
        val next = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        LoadPopup.show(next, "加载中")
        // The popup shown on the second screen must use that screen as its context, not the first
        // one.
        assertEquals("a later screen gets its own popup", next, shadowOf(context).latestPopupWindow.contentView.context)
        LoadPopup.dismiss()

        // An unreadable colour must not stop the dialog from showing its message.
        ToastUtil.toastError(activity, "出错了", textColor = "not a colour")
        val dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("a bad colour keeps the message", "出错了", dialog.findViewById<TextView>(com.obrador.wanvetools.R.id.tvMes).text)
    }
}
