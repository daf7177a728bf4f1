/*
 * Part of the camera stand-in: the events a device's video encoder sends as a recording starts and
 * when it has finished well. Robolectric has no encoder that runs a recording, so these are the
 * events CameraX would deliver for the file the recording writes. The file sits in CameraX's
 * package since CameraX builds its events there.
 */
package androidx.camera.video

import android.net.Uri
import java.io.File

object RecordingEvents {
    private fun options(file: File) = FileOutputOptions.Builder(file).build()

    /**
     * Every file gets a fixed one-second duration, where CameraX reports the measured one.
     */
    private fun stats(file: File) =
        RecordingStats.of(1_000_000_000L, file.length(), AudioStats.of(AudioStats.AUDIO_STATE_ACTIVE, null, 0.0, 0L))

    fun started(file: File): VideoRecordEvent = VideoRecordEvent.start(options(file), stats(file))

    fun finished(file: File): VideoRecordEvent =
        VideoRecordEvent.finalize(options(file), stats(file), OutputResults.of(Uri.fromFile(file)))
}
