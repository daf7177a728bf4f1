/*
 * Stores app settings in one private SharedPreferences file named "config", opened on the first
 * call and cached after that. Scalar getters return the caller's default for a missing key, while
 * getObject and getListData turn a stored JSON string into objects with Gson. Each setter builds a
 * fresh editor and commits it synchronously, returning whether the write succeeded; clear() uses
 * apply() instead, so it returns nothing and writes in the background.
 */
package com.obrador.wanvetools.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonParser

import java.util.ArrayList

object SpUtil {
    private lateinit var sp: SharedPreferences
    private var isInit = false
    /**
     * Only the Context of the first call opens the file; later calls get the cached instance
     * whatever Context they pass, and sp is never read before this sets it.
     */
    private fun getSp(ctx: Context): SharedPreferences {
        if (!isInit) {
            sp= ctx.getSharedPreferences("config", Context.MODE_PRIVATE)

            isInit = true
        }
        return sp
    }

    private fun getEdit(ctx: Context): SharedPreferences.Editor {
        return getSp(ctx).edit()
    }

    /**
     * A missing key reads back as the empty default and returns null without parsing; text Gson
     * cannot read also returns null, after the stack trace is printed.
     */
    @JvmStatic
    fun <T> getObject(ctx: Context,key: String, c: Class<T>): T? {
        try {
            val json = getString(ctx,key, "")
            if (json.isNotEmpty()) {
                val obj = Gson().fromJson(json, c)
                return obj
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun getString(ctx: Context,key: String, defValue: String): String {
        return getSp(ctx).getString(key, defValue)?:defValue
    }
    /**
     * Converts each element of the stored JSON array on its own, so "[1,2]" read with Integer
     * gives [1, 2]. A missing key gives an empty list, and on a parse error the elements already
     * added are returned, so the result is never null.
     */
    @JvmStatic
    fun <T> getListData(ctx: Context,key: String, cls: Class<T>): ArrayList<T?>? {
        val list = ArrayList<T?>()
        try {
            val json  = getString(ctx,key, "")
            if (json.isNotEmpty()) {
                val gson = Gson()
                val array = JsonParser().parse(json).asJsonArray
                for (elem in array) {
                    list.add(gson.fromJson(elem, cls))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("", "UserCache Exception isNull")
        }
        return  list
    }

    @JvmStatic
    fun getBoolean(ctx: Context,key: String, defValue: Boolean): Boolean {
        return getSp(ctx).getBoolean(key, defValue)
    }
    @JvmStatic
    fun getInt(ctx: Context,key: String, defValue: Int): Int {
        return getSp(ctx).getInt(key, defValue)
    }
    @JvmStatic
    fun getLong(ctx: Context,key: String?, defValue: Long): Long {
        return getSp(ctx).getLong(key, defValue)
    }
    @JvmStatic
    fun putString(ctx: Context,key: String, value: String): Boolean {
        return getEdit(ctx).putString(key, value).commit()
    }
    @JvmStatic
    fun putBoolean(ctx: Context,key: String, value: Boolean): Boolean {
        return getEdit(ctx).putBoolean(key, value).commit()
    }
    @JvmStatic
    fun putInt(ctx: Context,key: String, value: Int): Boolean {
        return getEdit(ctx).putInt(key, value).commit()
    }
    @JvmStatic
    fun putLong(ctx: Context,key: String?, value: Long): Boolean {
        return getEdit(ctx).putLong(key, value).commit()
    }
    @JvmStatic
    fun remove(ctx: Context,key: String): Boolean {
        return getEdit(ctx).remove(key).commit()
    }
    @JvmStatic
    fun clear(ctx: Context) {
        val editor = getSp(ctx).edit()
        editor.clear()
        editor.apply()
    }
}
