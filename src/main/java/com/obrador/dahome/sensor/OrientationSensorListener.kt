/*
 * Converts each gravity event into a whole-degree rotation and posts it to the handler, and drops
 * the event while the activity is finishing or the device lies near flat.
 */
package com.obrador.dahome.sensor

import android.app.Activity
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Message
import kotlin.math.atan2
import kotlin.math.roundToInt

/**
 * Turns gravity readings into the device's angle in degrees (0 upright, 90 turned to the right,
 * 180 upside down, 270 turned to the left) and sends it to [handler] as message 888 with the angle
 * in arg1. A device lying flat has no angle, so nothing is sent.
 */
class OrientationSensorListener(
    private val handler: Handler,
    private val activity: Activity
) : SensorEventListener {

    override fun onSensorChanged(event: SensorEvent) {
        if (activity.isFinishing) return
        val x = -event.values[0]
        val y = -event.values[1]
        val z = -event.values[2]
        // Flat when gravity lies mostly along z: the tilt out of the screen's plane is under 30°.
        if ((x * x + y * y) * 4 < z * z) return
        // Held upright, the raw y is about 9.8, so y is -9.8 and atan2(9.8, 0) is 90°, giving 0. A
        // raw x of 9.8 makes x -9.8, so atan2 gives 180° and the angle is -90.
        var angle = 90 - (atan2(-y, x) * 180 / Math.PI).roundToInt()
        while (angle >= 360) angle -= 360
        // atan2 lies in -180..180, so the angle lies in -90..270 before these loops and in 0..359
        // after them; -90 becomes 270.
        while (angle < 0) angle += 360
        handler.sendMessage(Message.obtain(handler, 888, angle, 0))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
