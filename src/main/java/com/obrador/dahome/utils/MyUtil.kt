/*
 * Publishes local image and video files to the shared media collection so they show up in the
 * gallery, and passes log calls through to LogUtil. On releases before Q the save entry points
 * only ask MediaScannerConnection to index the existing path. From Q on they insert a MediaStore
 * row under a Pictures subfolder (or DCIM for the overload that takes dir), stream the file's
 * contents into the returned uri, then delete the source file. Exceptions are caught and reported
 * as false rather than thrown.
 */
package com.obrador.dahome.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import com.obrador.wanvetools.utils.LogUtil
import java.io.File
import java.io.FileInputStream
import java.io.OutputStream
import java.nio.file.Files
import kotlin.jvm.JvmStatic

object MyUtil {

    fun saveImgToAlbum(context: Context, imageFile: String): Boolean {
        var saved = true
        // The scan runs asynchronously with an empty callback, so this branch returns true without
        // waiting for or checking the scan result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(
                context, arrayOf(imageFile), arrayOf("image/*")
            ) { path: String?, uri: Uri? -> }
        } else {
            saved = saveImgToAlbumAfterQ(context, imageFile)
        }
        return saved
    }

    /**
     * The file is decoded to a Bitmap and re-encoded as JPEG at quality 100, so the bytes written
     * are always JPEG while the MIME type is looked up from the file extension.
     */
    fun saveImgToAlbumAfterQ(context: Context, imageFile: String): Boolean {
        try {
            val contentValues = ContentValues()
            val contentResolver = context.contentResolver
            val file = File(imageFile)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            contentValues.put(
                MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + "家庭档案"
            )
            contentValues.put(
                MediaStore.Images.Media.MIME_TYPE,
                MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            )
            // A null uri means the provider rejected the row; control then falls through to the
            // final false and the source file is kept.
            val uri =
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            if (uri != null) {
                val out: OutputStream?
                out = contentResolver.openOutputStream(uri)
                // use closes the stream once the compressed bitmap has been written.
                out?.use {
                    val bitmap = BitmapFactory.decodeFile(imageFile)
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                }
                // The source is deleted after the copy, so the media store entry becomes the only
                // copy.
                file.delete()
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return false
    }

    fun saveVideoToAlbum(context: Context, filePath: String): Boolean {
        var saved = true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            MediaScannerConnection.scanFile(
                context, arrayOf(filePath), arrayOf("video/*")
            ) { path: String?, uri: Uri? -> }
        } else {
            saved = saveVideoToAlbumAfterQ(context, filePath)
        }
        return saved
    }

    /**
     * The steps run in order: build the values, insert the row, copy the bytes, then set
     * IS_PENDING to 0. A null insert result makes the !! throw, which the catch turns into false.
     */
    private fun saveVideoToAlbumAfterQ(context: Context, videoFile: String): Boolean {
        try {
            val contentResolver = context.contentResolver
            val file = File(videoFile)
            val values = getVideoContentValues(context, file, System.currentTimeMillis())
            val insertUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
            // copyFileAfterQ copies only when both the device and the app's targetSdkVersion are
            // at least Q; otherwise the row stays empty and the source file is not deleted.
            copyFileAfterQ(context, contentResolver, file, insertUri!!)
            // Clearing first makes the update send only IS_PENDING instead of rewriting the name,
            // dates and size.
            values.clear()
            values.put(MediaStore.Video.Media.IS_PENDING, 0)
            context.contentResolver.update(insertUri, values, null, null)
            // ask the media scanner to pick up the new video
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insertUri))
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * One caller-supplied millisecond timestamp fills all three date columns. SIZE comes from
     * file.length(), which is 0 for a missing file.
     */
    fun getVideoContentValues(context: Context, file: File, timestamp: Long): ContentValues {
        val values = ContentValues()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(
                MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "家庭档案"
            )
        }
        values.put(MediaStore.Video.Media.TITLE, file.name)
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATE_TAKEN, timestamp)
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timestamp)
        values.put(MediaStore.Video.Media.DATE_ADDED, timestamp)
        values.put(MediaStore.Video.Media.SIZE, file.length())
        return values
    }

    private fun copyFileAfterQ(
        context: Context, contentResolver: ContentResolver,
        tempFile: File, uri: Uri,
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.Q) {
            val outputStream = contentResolver.openOutputStream(uri)
            // Files.copy streams the whole file, and use closes the output stream afterwards.
            outputStream.use { Files.copy(tempFile.toPath(), it) }
            tempFile.delete()
        }
    }

    /**
     * JvmStatic lets Java callers write MyUtil.saveErrorLog(...) without going through INSTANCE;
     * the varargs are spread straight through to LogUtil.
     */
    @JvmStatic
    fun saveErrorLog(vararg content: String) {
        LogUtil.logError(*content)
    }

    @JvmStatic
    fun saveDebugLog(vararg content: String) {
        LogUtil.log2File(*content)
    }

    /** 扫描 file 文件，仅在 SDK 30 以下执行 **/
    fun refreshMedia(context: Context, file: File) {
        // The cutoff here is R (API 30), not the Q cutoff used by the save methods, so scanning
        // also runs on Q devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            val mimeTypeMap = MimeTypeMap.getSingleton()
            val extension: String
            val mimeType: String?
            extension = file.extension
            mimeType = mimeTypeMap.getMimeTypeFromExtension(extension)
            MediaScannerConnection.scanFile(
                context, arrayOf(file.absolutePath), arrayOf(mimeType)
            ) { _, _ -> }
        }
    }

    /**
     * This overload has no API level check, and it writes to "DCIM/" + dir + "/". For example, dir
     * "Camera" gives "DCIM/Camera/".
     */
    fun saveImgToAlbum(context: Context, imageFile: String, dir: String): Boolean {
        try {
            val contentValues = ContentValues()
            val contentResolver = context.contentResolver
            val file = File(imageFile)
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM" + "/" + dir + "/")
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            if (uri != null) {
                val outputStream = contentResolver.openOutputStream(uri)!!
                // Copies raw bytes with no re-encoding, unlike the single-argument overload. A failed
                // copy keeps the source and drops the empty entry.
                if (!copyFile(imageFile, outputStream)) {
                    contentResolver.delete(uri, null, null)
                    return false
                }
                // The source is deleted only after copyFile reports success.
                file.delete()
                return true
            }
        } catch (e: Exception) {
            Log.d("TAG", "saveImgToAlbum2: " + "createWater==" + e.message)
            e.printStackTrace()
            return false
        }
        return false
    }

    /**
     * Closes out, so the caller must not write to it afterwards. Returns false when the source is
     * missing or a read or write fails.
     */
    private fun copyFile(oldPath: String, out: OutputStream): Boolean {
        var copied = false
        var inStream: FileInputStream? = null
        try {
            val oldFile = File(oldPath)
            if (oldFile.exists()) {
                inStream = FileInputStream(oldPath)
                var byteSum = 0
                var fs: Int
                // Each read fills at most 1444 bytes. For example, a 3000-byte file arrives as
                // reads of 1444, 1444 and 112, leaving byteSum at 3000.
                val buffer = ByteArray(1444)

                // also stores each read count in fs before it is compared with -1, the
                // end-of-stream marker.
                while (inStream.read(buffer).also { fs = it } != -1) {
                    byteSum += fs
                    println(byteSum)
                    out.write(buffer, 0, fs)
                }

                inStream.close()
                out.close()
                copied = true
            } else {
                Log.w("TAG", String.format("文件(%s)不存在。", oldPath))
            }
        } catch (e: Exception) {
            Log.e("TAG", "复制单个文件操作出错")
            e.printStackTrace()
        } finally {
            inStream?.close()
            out.close()
        }
        return copied
    }
}
