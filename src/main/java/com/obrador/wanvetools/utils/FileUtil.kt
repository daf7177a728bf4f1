/*
 * Helpers for file names and files: take the last URL segment, classify a name as image or video
 * by its extension(), build timestamped names, and write Base64 content to disk. Each method
 * stands alone with no shared state.
 */
package com.obrador.wanvetools.utils

import android.os.Build
import java.io.File
import java.io.FileOutputStream
import java.util.Base64
import java.util.Date
import kotlin.jvm.JvmStatic

object FileUtil {
    @JvmStatic
    fun getNameFromUrl(url: String): String {
        // With no slash, lastIndexOf gives -1 and the whole string is returned; "a/b/c.png" gives
        // "c.png".
        return url.substring(url.lastIndexOf("/") + 1)
    }

    @JvmStatic
    fun isImage(name: String): Boolean {
        val exName = name.extension()
        if (exName.isEmpty()) {
            return false
        }
        return listOf("jpg", "jpeg", "gif", "tif", "bmp", "png").contains(exName)
    }

    @JvmStatic
    fun isVideo(name: String): Boolean {
        val exName = name.extension()
        if (exName.isEmpty()) {
            return false
        }
        return listOf("mp4", "mp3", "3gp", "m4v", "avi", "mkv", "flv").contains(exName)
    }

    @JvmStatic
    @JvmOverloads
    fun creatNewName(name: String, prefix: String = ""): String {
        // Prefix "img_" yields "img_<millis>.<extension>"; two calls in the same millisecond give
        // the same name.
        return prefix + Date().time + "." + name.extension()
    }

    @JvmStatic
    @Throws(Exception::class)
    fun saveBase64File(filePath: String, fileName: String, base64: String): File {
        var content = base64
        // Only a "data:image" prefix is cut; the 7 skips the length of "base64,".
        if (content.indexOf("data:image") == 0) {
            content = content.substring(content.indexOf("base64,") + 7)
        }
        val file = File(filePath)
        if (!file.exists()) {
            if (!file.mkdirs()) {
                throw Exception("创建文件临时目录失败！")
            }
        }
        val path = "$filePath/$fileName"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val fileByte = Base64.getDecoder().decode(content)
            val os = FileOutputStream(path)
            os.use { it.write(fileByte) }
            return File(path)
        } else {
            throw Exception("系统版本过低，不支持该功能，请升级到8.0及以上！")
        }
    }

}
