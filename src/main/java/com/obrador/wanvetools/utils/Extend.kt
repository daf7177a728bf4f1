/*
 * Returns the lowercased text after the last dot, or empty when there is no dot, the dot is the
 * first character, or the string is blank.
 */
package com.obrador.wanvetools.utils

import kotlin.text.isBlank

/**
 * 从String类型中获取文件扩展名
 */
fun String.extension(): String {
    if(isEmpty()||isBlank()) return ""
    val index = lastIndexOf(".")
    return if (index < 1) "" else substring(index + 1).lowercase()
}
