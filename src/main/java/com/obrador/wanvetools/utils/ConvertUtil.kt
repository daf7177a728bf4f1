/*
 * Wraps the utilcode dp/px conversions as JVM-static functions for Java callers.
 */
package com.obrador.wanvetools.utils

import com.blankj.utilcode.util.ConvertUtils
import kotlin.jvm.JvmStatic

object ConvertUtil {
    @JvmStatic
    fun dp2px(value:Float) = ConvertUtils.dp2px(value)

    @JvmStatic
    fun px2dp(value:Float) = ConvertUtils.px2dp(value)
}
