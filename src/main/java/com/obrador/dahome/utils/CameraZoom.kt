/*
 * Turns two-finger pinch gestures into a zoom factor held between 1 and 4. The gesture state lives
 * in a singleton so successive events build on each other. A two-pointer move records the starting
 * finger spacing once, scales the base ratio by the change in spacing and passes the result to the
 * callback. Lifting a pointer stores that result as the base for the next pinch.
 */
package com.obrador.dahome.utils

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.sqrt

object CameraZoom {

    /**
     * Base ratio that a new pinch multiplies from; it changes only on pointer-up.
     */
    private var zoomRatio: Float = 1.0f

    private var oldSpacing: Float = 0f

    private var newSpacing: Float = 0f

    private var scale: Float = 0f

    //最小缩放比例  //默认1
    private var zoomMin = 1f

    //最大缩放比例  //默认4
    private var zoomMax = 4f

    private var isMove = false

    fun zoom(event: MotionEvent, block: (Float) -> Unit = {}): Boolean {

        val n: Int = event.pointerCount
        when (event.action) {
            MotionEvent.ACTION_POINTER_2_UP,
            MotionEvent.ACTION_POINTER_UP -> {
                zoomRatio = scale
                isMove = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (n == 2) {
                    if (!isMove) {
                        oldSpacing = spacing(event)
                        isMove = true
                    }
                    newSpacing = spacing(event)
                    val touchRatio = zoomRatio
                    //最新相对距离/相对距离 = 变化比例 * 相对数值 = 实际数值
                    scale = newSpacing * touchRatio / oldSpacing
                    scale = when {
                        scale < zoomMin -> zoomMin
                        scale > zoomMax -> zoomMax
                        else -> scale
                    }
                    block.invoke(scale)
                }
            }
        }
        return true
    }

    /**
     * 获取两个触点间距
     * @param event   获取触点间距
     * @return float       返回距离
     */
    private fun spacing(event: MotionEvent): Float {
        return if (event.pointerCount == 2) {
            val x = abs(event.getX(0) - event.getX(1))
            val y = abs(event.getY(0) - event.getY(1))
            sqrt((x * x + y * y).toDouble()).toFloat()
        } else 0f
    }

}
