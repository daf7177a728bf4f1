/*
 * Hides the address label and makes the point button clickable again; CameraFragment.addressLoaded
 * posts it two seconds after showing that label.
 */
package com.obrador.dahome.ui

import android.view.View
import android.widget.TextView

internal class AddressLoadedRunnable(
    private val view: TextView,
    private val fragment: CameraFragment
) : Runnable {
    override fun run() {
        view.visibility = View.GONE
        fragment.binding.llPoint?.isClickable = true
    }
}
