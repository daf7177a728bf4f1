/*
 * Adapts the update library's download interface to DownloadUtil and passes its success, progress
 * and error callbacks straight through.
 */
package com.obrador.dahome.utils

import com.obrador.wanvetools.utils.DownloadUtil
import com.xuexiang.xupdate.proxy.IUpdateHttpService

/**
 * The update prompt's downloads, on the project's OkHttp DownloadUtil.
 */
class OKHttpUpdateHttpService : IUpdateHttpService {
    override fun download(
        url: String,
        path: String,
        fileName: String,
        callback: IUpdateHttpService.DownloadCallback
    ) {
        callback.onStart()
        // A reported 50 becomes 0.5f, and -1 is passed for the unknown total.
        DownloadUtil.download(
            url, path, fileName,
            success = { callback.onSuccess(it) },
            // DownloadUtil reports whole percents and not the size.
            downloadProgress = { callback.onProgress(it / 100f, -1) },
            exception = { callback.onError(it) }
        )
    }
}
