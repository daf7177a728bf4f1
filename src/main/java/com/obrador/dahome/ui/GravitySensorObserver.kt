/*
 * A ContentObserver that registers the fragment's orientation listener for its gravity sensor
 * whenever the observed content changes. Unlike the fragment's inline observer, it never
 * unregisters.
 */
package com.obrador.dahome.ui

import android.database.ContentObserver
import android.hardware.SensorManager
import android.os.Handler
import android.util.Log

class GravitySensorObserver(
    private val manager: SensorManager,
    private val fragment: CameraFragment,
    handler: Handler
) : ContentObserver(handler) {
    /**
     * Keeps the platform default for whether self-caused changes are delivered.
     */
    override fun deliverSelfNotifications(): Boolean {
        return super.deliverSelfNotifications()
    }

    override fun onChange(selfChange: Boolean) {
        super.onChange(selfChange)
        Log.d("obradorCamera","onSensorChanged onChange: gravitySensor")
        manager.registerListener(
            fragment.listener,
            fragment.sensor,
            SensorManager.SENSOR_DELAY_UI)
    }
}
