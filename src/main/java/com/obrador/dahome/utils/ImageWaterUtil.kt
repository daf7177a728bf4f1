/*
 * Stamps a watermark bitmap and a bundled logo onto a JPEG file in place, then appends a 16-byte
 * digest to the end of the file so later changes can be detected. createWater checks the request
 * and decodes the file at the URI's path. It scales both overlays by the ratio of watermark size
 * to capture size, draws them in the bottom corners and rewrites the file. It then optionally
 * saves EXIF attributes and deletes a side file, and calls preventTamper last. checkTamper
 * reverses that last step: it reads the trailing digest, truncates it, recomputes the digest and
 * appends the old bytes again before comparing.
 */
package com.obrador.dahome.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.util.Log
import android.view.View
import com.blankj.utilcode.util.ImageUtils
import com.obrador.wanvetools.utils.Md5Util
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Arrays

object ImageWaterUtil {

    /**
     * Builds a request from loose arguments and maps the response code to 1 on success and -1 on
     * any failure; the capture size becomes the screen size used for scaling.
     */
    fun createWater(
        context: Context,
        uri: Uri,
        waterImage: Bitmap,
        imageCaptureWidth: Int,
        imageCaptureHeight: Int,
    ): Int {
        return createWater(CreateWaterRequest().also {
            it.waterImage = waterImage
            it.fileUri = uri
            it.context = context
            it.screenHeight = imageCaptureHeight
            it.screenWidth = imageCaptureWidth
        }).run {
            if (code == 200) {
                1
            } else {
                -1
            }
        }
    }

    /**
     * The default code 200 marks success; failed uses 400.
     */
    private fun createWaterResponse(code: Int = 200, message: String): CreateWaterResponse {
        return CreateWaterResponse().apply {
            this.code = code
            this.message = message
        }
    }

    private fun failed(message: String): CreateWaterResponse {
        return createWaterResponse(400, message)
    }

    /**
     * Mutable parameter holder; if context, fileUri or waterImage is unset, createWater returns
     * 400 before touching any file.
     */
    class CreateWaterRequest {
        /** 上下文对象 */
        var context: Context? = null

        /**
         * When set, its attributes are saved after the image is rewritten, and a side file next to
         * the image is deleted.
         */
        var exifInterface: ExifInterface? = null

        /** 图片uri */
        var fileUri: Uri? = null

        /** 屏幕高度 */
        var screenHeight = 0

        /** 屏幕宽度 */
        var screenWidth = 0

        /** 水印图片 */
        var waterImage: Bitmap? = null

        /** 水印文件logo文件名称 */
        var logoName: String = "logo.png"
    }

    class CreateWaterResponse {
        var code = 200
        var message: String = ""
    }

    /**
     * Never throws: any exception during decoding, drawing, writing or digest appending is caught.
     * It is returned as a 400 response carrying the exception message, or a default text when the
     * message is null or empty.
     */
    fun createWater(request: CreateWaterRequest): CreateWaterResponse {
        if (request.context == null) {
            return failed("上下文不能为空")
        }
        if (request.fileUri == null) {
            return failed("图片不能为空")
        }
        if (request.waterImage == null) {
            return failed("水印图片不能为空")
        }
        try {
            val context = request.context!!
            val density = context.resources.displayMetrics.density
            // Density is truncated to an int before it is multiplied, so a density of 2.75 gives a
            // 20 px margin, not 27.5.
            val padding = density.toInt() * 10f

            val fileUri = request.fileUri!!
            val waterImage = request.waterImage!!

            Log.d("TAG", "createWater: path=${fileUri.path}")
            // The URI's path is read as a local file path. A null decode result is rejected by the
            // non-null type, and the exception ends in a 400 response. The copy below makes a
            // mutable bitmap that the Canvas can draw on.
            var bitmap: Bitmap = BitmapFactory.decodeFile(fileUri.path)
            Log.d("TAG", "createWater: width=${bitmap.width},height=${bitmap.height}")
            bitmap = bitmap.copy(bitmap.config, true)
            val cv = Canvas(bitmap)

            Log.e("", "file: AspectRatio=" + bitmap.width.toFloat() / bitmap.height)

            //处理水印缩放
            var scaleWidth = 1f
            var scaleHeight = 1f
            // Without a capture size, both factors stay 1 and each overlay is stretched to the
            // full image size.
            if (request.screenHeight != 0 && request.screenWidth != 0) {
                //求缩放比
                scaleWidth = waterImage.width.toFloat() / request.screenWidth
                scaleHeight = waterImage.height.toFloat() / request.screenHeight
            }

            // A 1080x200 watermark over a 1080x1920 capture, applied to a 3000x4000 photo, gives
            // factors of 1 and 0.104 and a 3000x417 target. The matrix therefore scales by about
            // 2.78 by 2.08.
            var bitmapWidth: Float = bitmap.width * scaleWidth
            var bitmapHeight: Float = bitmap.height * scaleHeight

            val matrix = Matrix()
            matrix.postScale(
                bitmapWidth / (waterImage.width),
                bitmapHeight / (waterImage.height)
            )

            // The same matrix later scales the logo, so the logo grows by the watermark's factors
            // rather than to a fixed size.
            val scaledWater = Bitmap.createBitmap(
                waterImage, 0, 0,
                waterImage.width, waterImage.height, matrix, true
            )

            //绘制水印
            cv.drawBitmap(scaledWater, (padding), bitmap.height - scaledWater.height - padding, null)

            // An empty logoName falls back to logo.png in the waterimage asset folder; a missing
            // asset throws and fails the request.
            val stream = context.assets.open("waterimage/${request.logoName.ifEmpty { "logo.png" }}")

            val bmp = stream.use { BitmapFactory.decodeStream(it) }
            val scaledLogo = Bitmap.createBitmap(
                bmp,
                0,
                0,
                bmp.width,
                bmp.height,
                matrix,
                true
            )

            cv.drawBitmap(
                scaledLogo,
                (bitmap.width - scaledLogo.width) - padding,
                bitmap.height - scaledLogo.height - padding,
                null
            )

            // Overwrites the source file as JPEG at quality 100; this must happen before
            // preventTamper, which hashes the written bytes.
            bitmapToFile(fileUri.path!!, bitmap, 100)

            Log.d("TAG", "createWater2: path=${request.exifInterface}")

            request.exifInterface?.let { exif ->
                exif.saveAttributes()
                //删除临时文件
                request.fileUri?.let {
                    // The side file name is the last segment with a leading dot and a .tmp.hwbk
                    // suffix, so a/b/p.jpg becomes a/b/.p.jpg.tmp.hwbk.
                    it.lastPathSegment?.let { lastPathSegment ->
                        val path =
                            it.path?.replace(
                                lastPathSegment,
                                ".$lastPathSegment.tmp.hwbk",
                                false
                            )
                                .toString()
                        File(path).delete()
                    }
                }
            }

            // Runs last so that no later write in this method changes the bytes the digest covers.
            preventTamper(fileUri.path!!)

            return createWaterResponse(message = "")
        } catch (e: Exception) {
            Log.d("TAG", "createWater2: message=${e.message}")
            return failed(e.message?.ifEmpty { "水印生成失败" } ?: "水印生成失败")
        }
    }

    /**
     * Returns the same bitmap when the EXIF orientation is normal or unrecognised; otherwise it
     * returns a new bitmap rotated by 90, 180 or 270 degrees.
     */
    private fun rotateImageView(path: String, bitmap: Bitmap): Bitmap {
        //旋转图片 动作
        val degree = readPictureDegree(path)
        Log.d("TAG", "rotateImageView: rotate=${degree}")

        if (degree != 0) {
            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            bitmap.let {
                val rotatedBitmap: Bitmap =
                    Bitmap.createBitmap(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        matrix,
                        true
                    )
                return rotatedBitmap
            }
        }
        return bitmap
    }

    /**
     * Only the three plain rotation tags map to degrees; mirrored orientations and a missing tag
     * give 0.
     */
    private fun readPictureDegree(path: String): Int {
        var degree = 0
        val exifInterface = ExifInterface(path)
        when (exifInterface.getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )) {
            ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
            ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
            ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
        }
        return degree
    }

    /**
     * 通过View生成bitmap
     */
    fun createViewBitmap(view: View): Bitmap {
        return ImageUtils.view2Bitmap(view)
    }

    /**
     *
     * @param filePath 文件路径
     * @param bitmap bitmap位图
     * @param quality 压缩质量
     */
    private fun bitmapToFile(filePath: String, bitmap: Bitmap, quality: Int) {
        // The parent directory is cut at the last separator and created when absent; a path with
        // no separator makes substring throw.
        val file = File(filePath.substring(0, filePath.lastIndexOf(File.separator)))
        Log.d("TAG", "createWater11:")
        if (!file.exists()) {
            file.mkdirs()
        }
        var bos: BufferedOutputStream? = null
        try {
            bos = BufferedOutputStream(FileOutputStream(filePath))
            val result = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos)
            Log.d("TAG", "createWater: result=$result")
            // A false result from compress becomes an IOException, so createWater reports failure.
            if (!result) throw IOException("图片保存失败")
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        } finally {
            // Flush and close run even after a failed compress, and a close error is rethrown as
            // well.
            if (bos != null) {
                try {
                    bos.flush()
                    bos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    throw e
                }
            }
        }
    }

    /**
     * 图片防篡改处理
     */
    private fun preventTamper(path: String) {
        // An empty path or a null byte conversion skips appending, leaving the file without a
        // digest.
        if (path.isEmpty()) {
            return
        }
        val image = File(path)
        val md5Bytes = img2Md5Bytes(image) ?: return
        imgAppendMd5Bytes(image, md5Bytes)
    }

    /** 获取图片Md5的字节数组 */
    private fun img2Md5Bytes(image: File): ByteArray? {
        // Reads the whole file into a String in 1024-byte chunks, hashes that string with Md5Util
        // and passes the result to hexStringToBytes.
        val fis = FileInputStream(image)
        var content = ""
        var readCount: Int
        val buf = ByteArray(1024)
        while (fis.read(buf).also { readCount = it } != -1) {
            content += String(buf, 0, readCount)
        }
        fis.close()

        // 利用md5算法计算图片内容摘要
        val md5 = Md5Util.encoder(content)
        return hexStringToBytes(md5)
    }

    /** 图片添加字节数组 */
    private fun imgAppendMd5Bytes(image: File, bytes: ByteArray) {
        // Seeks to the current length so the bytes land after all existing content.
        val rf = RandomAccessFile(image, "rw")
        rf.seek(rf.length())
        rf.write(bytes)
        rf.close()
    }

    /** 检查图片是否被篡改 */
    fun checkTamper(image: File): Boolean {
        // 将图片md5追加到图片尾部，检测时截取即可。
        val oldBytes = tamperMd5Bytes(image)
        imgDelEndMd5Bytes(image)
        val newBytes = img2Md5Bytes(image)
        imgAppendMd5Bytes(image, oldBytes)
        return Arrays.equals(oldBytes, newBytes)
    }

    /** 取出图片尾的 Md5字节数组 */
    private fun tamperMd5Bytes(image: File): ByteArray {
        val rf = RandomAccessFile(image, "rw")
        val md5Bytes = ByteArray(16)
        // A file shorter than 16 bytes gives a negative seek offset, and the seek throws.
        rf.seek(rf.length() - md5Bytes.size)
        for (i in md5Bytes.indices) {
            md5Bytes[i] = rf.readByte()
        }
        rf.close()
        return md5Bytes
    }

    /** 删除图片尾 Md5字节数组 */
    private fun imgDelEndMd5Bytes(image: File) {
        val rf = RandomAccessFile(image, "rw")
        val fc = rf.channel
        // Removes exactly the 16 bytes that imgAppendMd5Bytes appended.
        fc.truncate(rf.length() - 16)
        fc.close()
        rf.close()
    }

    /** 字符串转字节数组 */
    private fun hexStringToBytes(hexString: String?): ByteArray? {
        // Null or empty input yields null, which makes preventTamper skip marking. Each byte is
        // built from two characters, so an odd trailing character is ignored; the input is
        // uppercased first so lowercase letters match the lookup.
        if (hexString == null || hexString == "") return null
        val hexStr = hexString.uppercase()
        val length = hexStr.length / 2
        val hexChars = hexStr.toCharArray()
        val d = ByteArray(length)
        for (i in 0 until length) {
            val pos = i * 2
            d[i] = (charToByte(hexChars[pos]).toInt() shl 6 or charToByte(hexChars[pos + 1]).toInt()).toByte()
        }
        return d
    }

    /** 字符转字节 */
    private fun charToByte(c: Char): Byte {
        // Returns the character's position in the lookup string, or -1 as a byte when the
        // character is absent.
        return "E09A2C37B54D681F".indexOf(c).toByte()
    }

}
