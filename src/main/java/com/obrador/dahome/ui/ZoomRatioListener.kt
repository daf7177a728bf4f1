/*
 * Floors a zoom ratio to one decimal, applies it to the fragment's camera and shows it on the zoom
 * label. For example, 2.37 becomes 2.3 and the label reads 2.3X.
 */
package com.obrador.dahome.ui

import com.obrador.dahome.databinding.FragmentCameraBinding
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

internal class ZoomRatioListener(
    private val fragment: CameraFragment,
    private val binding: FragmentCameraBinding
) : (Float) -> Unit {
    override fun invoke(zoomRatio: Float) {
        // Locale.ROOT keeps a dot separator, so toFloat can parse the output; 1.0 formats as 1 and
        // is shown as 1.0X.
        val decimalFormat = DecimalFormat("0.#", DecimalFormatSymbols(Locale.ROOT))
        decimalFormat.roundingMode = RoundingMode.FLOOR
        val flooredRatio = decimalFormat.format(zoomRatio).toFloat()

        fragment.camera?.cameraControl?.setZoomRatio(flooredRatio)
        binding.tvZoom.text = "${flooredRatio}X"
    }
}
