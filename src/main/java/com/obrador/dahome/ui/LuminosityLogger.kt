/*
 * Logs each average luminance value that LuminosityAnalyzer reports.
 */
package com.obrador.dahome.ui

import android.util.Log

internal object LuminosityLogger : (Double) -> Unit {
    override fun invoke(luma: Double) {
        Log.d("obradorCamera", "Average luminosity: ${luma}")
    }
}
