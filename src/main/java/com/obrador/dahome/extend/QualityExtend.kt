/*
 * Maps a CameraX video quality to an aspect ratio, both as a CameraX constant and as a
 * ConstraintLayout dimension ratio string.
 */
package com.obrador.dahome.extend

import androidx.camera.core.AspectRatio
import androidx.camera.video.Quality

/**
 * The CameraX aspect ratio of a video quality: 16:9 for UHD, FHD and HD, 4:3 for SD.
 */
fun Quality.getAspectRatio(quality: Quality): Int {
    // Only the argument is read, not the receiver; any quality other than these four, such as
    // HIGHEST or LOWEST, throws.
    return when (quality) {
        Quality.UHD, Quality.FHD, Quality.HD -> AspectRatio.RATIO_16_9
        Quality.SD -> AspectRatio.RATIO_4_3
        else -> throw IllegalArgumentException("Unsupported quality: $quality")
    }
}

/**
 * The ConstraintLayout dimension ratio of a video quality: "V,9:16" in portrait and "H,16:9" in
 * landscape for the 16:9 qualities.
 */
fun Quality.getAspectRatioString(quality: Quality, portraitMode: Boolean): String {
    val (long, short) = when (getAspectRatio(quality)) {
        AspectRatio.RATIO_16_9 -> 16 to 9
        else -> 4 to 3
    }
    // SD gives "V,3:4" in portrait and "H,4:3" in landscape.
    return if (portraitMode) "V,$short:$long" else "H,$long:$short"
}
