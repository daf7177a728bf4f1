/*
 * Logs through LogUtils, which is configured once, on the first log call, to also write files with
 * a fixed prefix and seven days of retention; logDir reads the config without triggering that
 * setup.
 */
package com.obrador.wanvetools.utils

import com.blankj.utilcode.util.LogUtils
import kotlin.jvm.JvmStatic

object LogUtil {
    private var inited = false
    private fun init() {
        LogUtils.getConfig().run {
            setLog2FileSwitch(true) //打印log时是否存到文件的开关，默认false
            setFilePrefix("obradorLog")

            //log文件保留7天
            setSaveDays(7)
            setStackOffset(5)
        }
        inited = true
    }

    @JvmStatic
    fun log2File(vararg content: String) {
        if (!inited) {
            init()
        }
        LogUtils.d(content)
    }

    @JvmStatic
    fun logError(vararg content: String) {
        if (!inited) {
            init()
        }
        LogUtils.e(content)
    }

    @JvmStatic
    fun logDir(): String = LogUtils.getConfig().defaultDir
}
