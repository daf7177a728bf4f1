/*
 * Shows messages either as a long Toast or as a dialog built from the show_dialog layout, whose
 * title, message and confirm texts come from the arguments and whose confirm view dismisses it.
 */
package com.obrador.wanvetools.utils

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import com.obrador.wanvetools.R

object ToastUtil {
    @JvmStatic
    fun show(context: Context, str: String) {
        if(TextUtils.isEmpty(str)) return
        Toast.makeText(context, str, Toast.LENGTH_LONG).show()
    }
    @JvmStatic
    @JvmOverloads
    fun toastError(context: Context?, errorMsg:String, titleName:String="温馨提示", sureName:String="知道了", textColor:String="") {
        if (context == null) {
            return
        }

        val dialog = AlertDialog.Builder(context)
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.show_dialog, null)
        //对话框
        dialog.setView(view)
        // The dialog is created before the click listener is set so the listener can capture it
        // and dismiss it.
        val alert = dialog.create()
        //标题
        val tv = view.findViewById<TextView>(R.id.tv)
        tv.text = titleName
        //知道了
        val tvSure = view.findViewById<TextView>(R.id.tvSure)
        tvSure.text = sureName
        try {
            if (textColor.isNotEmpty()) {
                // If parseColor rejects the string, the default colours stay.
                tv.setTextColor(Color.parseColor(textColor))
                tvSure.setTextColor(Color.parseColor(textColor))
            }
        } catch (e: Exception) {
        }
        // Any exception while filling the message or showing the dialog is swallowed, so no dialog
        // appears and the caller is not told.
        try {
            val tvMes = view.findViewById<TextView>(R.id.tvMes)
            tvMes.text = errorMsg
            tvSure.setOnClickListener { alert.dismiss() }
            alert.show()
        } catch (e: Exception) {
        }
    }
}
