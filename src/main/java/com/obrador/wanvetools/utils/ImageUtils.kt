package com.obrador.wanvetools.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.File

object ImageUtils {
    /**
     * 旋转图片
     * @param bitmap  原图
     * @param rotation 旋转角度
     * @return 旋转后的图片
     */
    fun getRotatedBitmap(bitmap: Bitmap, rotation: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        // The rotating matrix yields a new bitmap sized to the rotated bounds. At 90 or 270
        // degrees, width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, false)
    }

    /**
     * bitmap转为JPEG字节数组
     * @param bm 原图
     * @return JPEG字节数组
     */
    fun Bitmap2Bytes(bm: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // Quality 100 is the maximum JPEG quality. JPEG keeps no alpha, so transparent pixels lose
        // their transparency.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }


    /**
     * 图片采样
     *
     * @param bits 图片数据
     * @param width 目标宽度
     * @param height 目标高度
     * @return 采样后的图片
     */
    //图片采样
    fun samplingRate(bits: ByteArray, width: Int, height: Int): Bitmap {
        val options = BitmapFactory.Options()
        //设置 inJustDecodeBounds 为 true 后，decodeByteArray 并不分配空间，但可计算出原始图片的长度和宽度，即 options.outWidth 和 options.outHeight
        options.inJustDecodeBounds = true
        // This bounds-only pass returns no bitmap. It only fills outWidth and outHeight for the
        // calculation below.
        BitmapFactory.decodeByteArray(bits, 0, bits.size, options)
        //调用下面定义的方法计算 inSampleSize 值
        options.inSampleSize = calculateInSampleSize(options, width, height)

        //使用获取到的 inSampleSize 值再次解析图片
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(bits, 0, bits.size, options)
    }

    /**
     * 获取 inSampleSize 值
     *
     * @param options 已解析出原始尺寸的参数
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     * @return inSampleSize 值
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int,
        reqHeight: Int
    ): Int {
        val width: Int = options.outWidth
        val height: Int = options.outHeight
        // 1 means no downsampling. The result is always a power of two.
        var inSampleSize = 1

        if (height > reqHeight || width > reqHeight) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
                // For a 4000x3000 image and a 1000x750 request, the halves are 2000x1500. Sizes 1
                // and 2 keep both halves at or above the request, while 4 gives 500, so the loop
                // stops at 4 and the decode is 1000x750.
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }


    //根据bitmap进行镜像翻转  左右翻转
    fun getFlipBitmap(bitmap: Bitmap): Bitmap {
        // 定义一个Matrix
        val m = Matrix()
        m.setScale(-1f, 1f) //水平翻转
        // Scaling by -1 moves pixels to negative x. Translating by the width brings them back into
        // the 0..width range.
        m.postTranslate(bitmap.width.toFloat(), 0f)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, false)
    }

    fun scalePhoto(bitmap: Bitmap, width: Float, height: Float): Bitmap {
        val m = Matrix()
        // 根据目标的宽和高，以及bitmap的宽和高，算出要缩放的比例
        m.postScale(width / bitmap.width, height / bitmap.height)
        // Separate x and y factors give exactly the target size, stretching the image if the
        // aspect ratio differs. filter=true smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, m, true)
    }

    fun scalePhoto(file: File, width: Float, height: Float): Bitmap {
        // decodeFile returns null for an unreadable file. That null then reaches the non-null
        // Bitmap parameter and throws.
        val bitmap = BitmapFactory.decodeFile(file.absolutePath)
        return scalePhoto(bitmap, width, height)
    }


}
