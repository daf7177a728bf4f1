/*
 * Decides whether to show an in-app update dialog and hands the result to XUpdate. Update is the
 * entry point: it reads a configured id, checks the network, fetches update records from the
 * repository and passes the first record to checkUpdateApp. checkUpdateApp either prompts without
 * forcing (flag 1) or compares dotted version strings and forces the update when the server's
 * version is newer. Every path that shows no dialog ends by calling notNeedUpdate, so callers can
 * rely on that callback to carry on.
 */
package com.obrador.dahome.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.Log
import com.obrador.dahome.R
import com.obrador.dahome.model.UpdateInfoResponse
import com.obrador.dahome.repository.XUpdateRepository
import com.obrador.wanvetools.utils.JsonConvert
import com.obrador.wanvetools.utils.SystemUtil
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.entity.UpdateEntity
import com.xuexiang.xupdate.service.OnFileDownloadListener
import java.io.File
import java.util.TreeMap

object UpdateUtils {

    const val TAG="UpdateUtils"

    /**
     * flag=1 直接提示升级（非强制）
     * 其他值：比较版本号，有新版本时强制升级
     */
    fun Update(context: Context, flag: Int, notNeedUpdate: () -> Unit) {
        var guid = context.getString(R.string.app_update_guid)
        // A blank id or the literal "0" skips the check; isBlank already covers the empty case.
        if (guid.isEmpty() || guid.isBlank() || "0" == guid) {
            notNeedUpdate()
            return
        }
        if (!SystemUtil.hasNetWork(context)) {
            notNeedUpdate()
            return
        }
        XUpdateRepository().getObradorUpdateInfo(guid){
            Log.d(TAG, "UpdateResponse retrofitBack: "+JsonConvert.toJson(it))
            // Only a response with IsSuccess 1 and a non-empty Datas list is used, and only its
            // first entry; anything else counts as no update.
            if(it.IsSuccess==1&&it.Datas!=null&&!it.Datas.isEmpty()){
                checkUpdateApp(it.Datas.get(0), context, flag, notNeedUpdate = notNeedUpdate)
            }else{
                notNeedUpdate()
            }

        }
    }

    /**
     * 检查版本是否需要更新
     */
    private fun checkUpdateApp(data: UpdateInfoResponse, context: Context, flag: Int,notNeedUpdate: () -> Unit) {
        var isAppUpdate = false//必须更新
        var isAppUpdatePrompt = false//非必须更新
        if(flag==1){
            isAppUpdatePrompt = true
        }else{
            // A missing server version falls back to "1.0.1" for the comparison only; the dialog
            // still shows data.APKVersion.
            var serverVersion: String = data.APKVersion ?: "1.0.1"
            var currentVersion = ""
            try {
                val pm: PackageManager = context.getPackageManager()
                val packageInfo: PackageInfo = pm.getPackageInfo(context.getPackageName(), 0)
                currentVersion = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // If the package lookup failed, currentVersion stays empty and the check ends with no
            // update.
            if (currentVersion.isEmpty()) {
                notNeedUpdate()
                return
            }
            if (serverVersion.isEmpty()) {
                notNeedUpdate()
                return
            }
            var currentParts = currentVersion.split(".")
            var serverParts = serverVersion.split(".")
            var paddedCurrent: MutableList<String>
            var paddedServer: MutableList<String>
            // The shorter version gets ".0" parts appended so both lists have the same length,
            // e.g. current "1.2.3" against server "1.3" makes the server "1.3.0".
            if (currentParts.size > serverParts.size) {
                paddedCurrent = currentParts.toMutableList()
                paddedServer = serverParts.toMutableList()
                for (i in 0 until (currentParts.size - serverParts.size)) {
                    serverVersion += ".0"
                }
                paddedServer = serverVersion.split(".").toMutableList()
            } else {
                paddedCurrent = currentParts.toMutableList()
                paddedServer = serverParts.toMutableList()
                for (i in 0 until (serverParts.size - currentParts.size)) {
                    currentVersion += ".0"
                }
                paddedCurrent = currentVersion.split(".").toMutableList()
            }
            // Parts are compared left to right and the first difference decides: "1.3.0" against
            // "1.2.3" differs at index 1 with 3 > 2, so the update is forced. Equal versions run
            // through the loop and leave isAppUpdate false.
            for (i in 0 until paddedCurrent.size) {
                // Each part counts by its leading digits, so "17-beta" reads as 17.
                val server = paddedServer.get(i).takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                val current = paddedCurrent.get(i).takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                if (server > current) {
                    isAppUpdate = true
                    break
                } else if (server < current) {
                    isAppUpdate = false
                    break
                }
            }
        }
        // A newer server version always shows the dialog, and in that case the dialog is forced.
        if (isAppUpdate == true) {
            isAppUpdatePrompt = true
        }
        if (isAppUpdatePrompt) {
            // setForce takes isAppUpdate, so the flag 1 path is never forced.
            val updateEntity = UpdateEntity()
                .setHasUpdate(true)
                .setForce(isAppUpdate)
                .setVersionName(data.APKVersion)
                .setUpdateContent(data.APP_Memo)
                .setDownloadUrl(data.APKUrl)
            val fileDownloadListener: OnFileDownloadListener = object : OnFileDownloadListener {
                override fun onStart() {
                }

                override fun onProgress(progress: Float, total: Long) {
                }

                override fun onCompleted(file: File): Boolean {
                    return false
                }

                override fun onError(throwable: Throwable) {
                }
            }

            // The dialog uses a white theme, the bg_update_top image and 70% of the screen width.
            XUpdate.newBuild(context)
                .promptThemeColor(Color.WHITE)
                .promptTopResId(R.mipmap.bg_update_top)
                .promptWidthRatio(0.7f)
                .setOnFileDownloadListener(fileDownloadListener)
                .build().update(updateEntity)
        } else {
            notNeedUpdate()
        }
    }

    /**
     * The TreeMap returns the keys in sorted order, and each value is stored as its toString.
     */
    private fun transform(params: Map<String, Any>): Map<String, String> {
        val newMap: MutableMap<String, String> = TreeMap()
        for ((key, value) in params) {
            newMap[key] = value.toString()
        }
        return newMap
    }

    /**
     * Gives the same notNeedUpdate hook as Update's lambda, but as an abstract class.
     */
    abstract class CallBack {
        abstract fun notNeedUpdate()
    }
}
