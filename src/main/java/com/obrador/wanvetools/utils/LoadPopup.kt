/*
 * Shows a full-screen loading message and hides it again, keeping the inflated layout and its
 * popup in two shared fields. show rebuilds both when called with a different context; otherwise
 * it only updates the text and shows the same popup. dismiss hides the popup but keeps the
 * instance for reuse.
 */
package com.obrador.wanvetools.utils

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import com.obrador.wanvetools.databinding.DialogLayoutBinding
import kotlin.jvm.JvmStatic

/**
 * Holds one binding and one popup, built from the context passed in and reused by later calls with
 * that same context.
 */
object LoadPopup {
    private var popupWindow: PopupWindow? = null
    private var binding: DialogLayoutBinding? = null

    /**
     * 显示进度条
     */
    @SuppressLint("InflateParams")
    @JvmStatic
    fun show(context: Context, msg: String) {
        // An empty message shows nothing and leaves the current popup as it is.
        if (msg.isEmpty()) return
        try {
            // Also true on the first call, when binding is null; clearing popupWindow forces a new
            // popup around the new root.
            if (binding?.root?.context != context) {
                binding = DialogLayoutBinding.inflate(LayoutInflater.from(context))
                popupWindow = null
            }
            binding?.let { binding ->
                binding.tvLoad.text = msg
                if (popupWindow == null) {
                    // The popup covers the whole screen.
                    popupWindow = PopupWindow(
                        binding.root,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        true
                    )
                }
                popupWindow?.run {
                    //设置是否可获取焦点,默认会自动获取焦点,点击空白会自动dissmiss关闭弹窗
                    isFocusable = false
                    //点击外部不关闭
                    isOutsideTouchable = false
                    //居中显示
                    showAtLocation(binding.root, Gravity.CENTER, 0, 0)
                }
            }
        } catch (tr: Exception) {
            // Both fields are reset so the next show starts from a fresh inflate.
            binding = null
            popupWindow = null
            Log.d("TAG", "show:${tr.message} ")
        }
    }

    /**
     * 隐藏progress
     */
    @JvmStatic
    fun dismiss(): PopupWindow? {
        popupWindow?.dismiss()
        return popupWindow
    }
}
