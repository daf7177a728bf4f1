/*
 * Builds and shows an AlertDialog with a message and up to two buttons, each of which runs its own
 * callback.
 */
package com.obrador.wanvetools.utils

import android.app.AlertDialog
import android.content.Context
import kotlin.jvm.JvmStatic

object AlertUtil {
    @JvmStatic
    @JvmOverloads
    fun showAlert(context:Context, msg:String,
              leftButton:String = "",
             rightButton:String = "确定",
              leftAction:()->Unit={},
              rightAction:()->Unit){

        // If both labels are empty, the right button falls back to the default label, so the
        // dialog always has at least one button.
        val rightText = if (rightButton.isEmpty() && leftButton.isEmpty()) "确定" else rightButton
        val builder = AlertDialog.Builder(context)
            .setMessage(msg)

        if (rightText.isNotEmpty()) {
            builder.setPositiveButton(rightText) { _, _ ->
                rightAction()
            }
        }

        // A left button appears only when a label is given, so the default leftAction never runs
        // unless one is passed.
        if (leftButton.isNotEmpty()) {
            builder.setNegativeButton(leftButton) { _, _ ->
                leftAction()
            }
        }

        builder.show()
    }
}
