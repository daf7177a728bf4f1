/*
 * Wraps one shared Gson instance to turn JSON text into objects and back. The keyed overloads
 * first pull one top-level field out as raw JSON text through the private lookup, then hand that
 * text to Gson. parseJsonArrayList parses a root array one element at a time.
 */
package com.obrador.wanvetools.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import java.lang.reflect.Type
import kotlin.jvm.JvmStatic

object JsonConvert {
    private val gson = Gson()

    @JvmStatic
    fun <T> analysisJson(result: String, type: Type): T? {
        // An empty string short-circuits to null instead of reaching Gson.
        return if (result.isNotEmpty()) gson.fromJson<T>(result, type) else null
    }

    @JvmStatic
    fun <T> analysisJson(result: String, cls: Class<T>): T? {
        return if (result.isNotEmpty()) gson.fromJson<T>(result, cls) else null
    }

    @JvmStatic
    fun toJson(bean: Any): String = gson.toJson(bean)

    @JvmStatic
    fun <T> analysisJson(result: String, cls: Class<T>, key: String): T {
        val data = analysisJson(result, key)
        return gson.fromJson<T>(data, cls)
    }

    @JvmStatic
    fun <T> analysisJson(result: String, type: Type, key: String): T {
        val data = analysisJson(result, key)
        return gson.fromJson<T>(data, type)
    }

    private fun analysisJson(result: String, key: String): String {
        var data = ""
        // Malformed JSON throws here, outside the try, and reaches the caller; a valid root that
        // is not an object is caught below and leaves data empty.
        val jsonElement = JsonParser().parse(result)
        try {
            val entryList = jsonElement.asJsonObject.entrySet()
            for (entry in entryList) {
                if (entry.key == key) {
                    data = entry.value.toString()
                    break
                }
            }
        } catch (tr: Exception) {
            tr.printStackTrace()
        }
        return data
    }

    @JvmStatic
    fun <T> parseJsonArrayList(jsonData: String, cls: Class<T>): List<T> {
        val beans = arrayListOf<T>()
        val elements = JsonParser().parse(jsonData).asJsonArray
        for (element in elements) {
            beans.add(gson.fromJson(element.toString(), cls))
        }
        return beans
    }
}
