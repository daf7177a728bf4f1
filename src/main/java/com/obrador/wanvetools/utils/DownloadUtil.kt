/*
 * Downloads a URL asynchronously with one shared OkHttp client and buffers the whole body in
 * memory before handing it over. The byte-array variant reads the stream on OkHttp's callback
 * thread and posts progress, success and errors to the main looper. The file variant prepares the
 * destination first, then calls the byte-array variant. It writes the bytes to disk inside that
 * variant's success callback, which therefore runs on the main thread.
 */
package com.obrador.wanvetools.utils

import android.os.Handler
import android.os.Looper
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**下载工具类
 */
typealias Success<T> = (e : T) -> Unit
object DownloadUtil {

    /**
     * Shared by every call, so connections and threads are reused across downloads.
     */
    private val okHttpClient = OkHttpClient()

    /**
     * @param exception (e: Exception) -> Unit    - 异常回调
     * @param downloadProgress (progress: Int) -> Unit    - 用于更新界面需要的进度百分比
     * @param success (e: ByteArray) -> Unit          - 实现者需要保存文件数据后以完成下载
     * @param url 下载地址
     */
    @JvmStatic
    fun download(
            url: String,
            success: Success<ByteArray>,
            downloadProgress: (progress: Int) -> Unit = {},
            exception: (e: Exception) -> Unit = {}
    ) {
        val request = Request.Builder().url(url).build()
        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, which is
        // why each result is posted to the main looper.
        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post { exception(e) }
            }

            override fun onResponse(call: Call, response: Response) {
                var inputStream: InputStream? = null
                try {
                    // An error status, like a null body, throws here and goes to the exception callback.
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                    inputStream = response.body!!.byteStream()
                    val total = response.body!!.contentLength()
                    val output = ByteArrayOutputStream()
                    val buff = ByteArray(1000)
                    while (true) {
                        val read = inputStream.read(buff)
                        if (read == -1) break
                        output.write(buff, 0, read)
                        // Percentage of the known length read so far; for example 500 of 2000
                        // bytes gives 25.
                        val progress = (output.size() * 1f / total * 100).toInt()
                        // Posts once per read of at most 1000 bytes, when the length is known.
                        if (total > 0) Handler(Looper.getMainLooper()).post { downloadProgress(progress) }
                    }
                    val result = output.toByteArray()
                    android.util.Log.d("下载连接", "onResponse: --------成功")
                    Handler(Looper.getMainLooper()).post { success(result) }
                } catch (e: Exception) {
                    android.util.Log.d("下载连接", "onResponse: 下载出错" + e.message)
                    Handler(Looper.getMainLooper()).post { exception(e) }
                } finally {
                    try {
                        // Closes the stream whether the read succeeded or not; a close error is
                        // ignored so it cannot replace the result already posted.
                        inputStream?.close()
                    } catch (e: IOException) {
                        /** nop */
                    }
                }
            }
        })
    }

    /**
     * @param destFileDir 下载文件存储目录
     * @param destFileName 文件名
     * @param downloadProgress  (progress: Int)->Unit
     * @param exception (e: Exception)->Unit
     * @param success (File)->Unit
     * @param url 下载地址
     */
    @JvmStatic
    fun download(
            url: String,
            destFileDir: String,
            destFileName: String,
            success: Success<File>,
            downloadProgress: (progress: Int) -> Unit = {},
            exception: (e: Exception) -> Unit = {}
    ) {
        val destDir = File(destFileDir)
        if (!destDir.exists()) {
            android.util.Log.d("下载连接", "onResponse: --------文件目录不存在")
            // If mkdirs fails, opening the file later throws and the error reaches exception.
            destDir.mkdirs()
        }
        val destFile = File(destDir, destFileName)
        // An existing file is removed first; if that fails, exception is called synchronously on
        // the caller's thread and no request is made.
        if (destFile.exists()) {
            if (!destFile.delete()) {
                exception(Exception("文件下载失败"))
                return
            }
        }
        download(url, { bytes -> // 下载完成，保存文件
            var outputStream: FileOutputStream? = null
            try {
                // FileOutputStream creates or truncates the file. success is called only after the
                // full write and flush, and any write error goes to exception instead.
                outputStream = FileOutputStream(destFile)
                outputStream.write(bytes)
                outputStream.flush()
                success(destFile)
            } catch (e: Exception) {
                exception(e)
            } finally {
                try {
                    outputStream?.close()
                } catch (e: Exception) {
                }
            }
        }, downloadProgress, exception)
    }
}
