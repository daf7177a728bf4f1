package com.obrador.dahome.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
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
     * falg=1 直接提示升级（非强制）
     * 其他值：比较版本号，有新版本时强制升级
     */
    fun Update(context: Context, falg: Int, notNeedUpdate: () -> Unit) {
        var guid = context.getString(R.string.app_update_guid)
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
            if(it.IsSuccess==1&&it.Datas!=null&&!it.Datas.isEmpty()){
                checkUpdateApp(it.Datas.get(0) as UpdateInfoResponse, context, falg, notNeedUpdate = notNeedUpdate)
            }else{
                notNeedUpdate()
            }

        }
    }

    /**
     * 检查版本是否需要更新
     */
    private fun checkUpdateApp(data: UpdateInfoResponse, context: Context, falg: Int,notNeedUpdate: () -> Unit) {
        var isAppUpdate = false//必须更新
        var isAppUpdatePrompt = false//非必须更新
        if(falg==1){
            isAppUpdatePrompt = true
        }else{
            var serverVersion: String = data.APKVersion ?: "1.0.1"
            var currentVersion = ""
            try {
                val pm: PackageManager = context.getPackageManager()
                val packageInfo: PackageInfo = pm.getPackageInfo(context.getPackageName(), 0)
                currentVersion = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            if (currentVersion.isEmpty()) {
                notNeedUpdate()
                return
            }
            if (serverVersion.isEmpty()) {
                notNeedUpdate()
                return
            }
            var list1 = currentVersion.split(".")
            var list2 = serverVersion.split(".")
            var listc1: MutableList<String>
            var listc2: MutableList<String>
            if (list1.size > list2.size) {
                listc1 = list1.toMutableList()
                listc2 = list2.toMutableList()
                for (i in 0 until (list1.size - list2.size)) {
                    serverVersion += ".0"
                }
                listc2 = serverVersion.split(".").toMutableList()
            } else {
                listc1 = list1.toMutableList()
                listc2 = list2.toMutableList()
                for (i in 0 until (list2.size - list1.size)) {
                    currentVersion += ".0"
                }
                listc1 = currentVersion.split(".").toMutableList()
            }
            for (i in 0 until listc1.size) {
                // Each part counts by its leading digits, so "17-beta" reads as 17.
                val server = listc2.get(i).takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                val current = listc1.get(i).takeWhile { it.isDigit() }.toIntOrNull() ?: 0
                if (server > current) {
                    isAppUpdate = true
                    break
                } else if (server < current) {
                    isAppUpdate = false
                    break
                }
            }
        }
        if (isAppUpdate == true) {
            isAppUpdatePrompt = true
        }
        if (isAppUpdatePrompt) {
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

            XUpdate.newBuild(context)
                .promptThemeColor(-0x1)
                .promptTopResId(R.mipmap.bg_update_top)
                .promptWidthRatio(0.7f)
                .setOnFileDownloadListener(fileDownloadListener)
                .build().update(updateEntity)
        } else {
            notNeedUpdate()
        }
    }

    private fun transform(params: Map<String, Any>): Map<String, String> {
        val newMap: MutableMap<String, String> = TreeMap()
        for ((key, value) in params) {
            newMap[key] = value.toString()
        }
        return newMap
    }

    abstract class CallBack {
        abstract fun notNeedUpdate()
    }
}
