/*
 * Handles a finished recording passed on from captureListener. On API 28 and below, it copies the
 * MediaStore result into the video folder with uriToFile, deletes the content entry and rescans
 * the copy. On newer versions it uses the path startRecording precomputed. In both cases it then
 * sets viewModel.filePath and navigates to the viewer on the main thread.
 */
package com.obrador.dahome.ui

import android.content.ContentResolver
import android.os.Build
import android.util.Log
import androidx.camera.video.VideoRecordEvent
import com.obrador.dahome.MainActivity
import com.obrador.dahome.R
import com.obrador.dahome.utils.MyUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class VideoRecordEventHandler(
    private val fragment: CameraFragment,
    private val event: VideoRecordEvent
):Runnable {
    override fun run() {
        Log.d("obradorCamera", "videoFilePath1111111111: ${fragment.videoFilePath}")
        Log.d("obradorCamera", "videoFilePath1111111111: ${Build.VERSION.SDK_INT <= Build.VERSION_CODES.P}")
        var compressedFilePath = ""
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            // captureListener only constructs this handler for a Finalize event, so the cast holds
            // there.
            event as VideoRecordEvent.Finalize
            val uri = event.outputResults.outputUri
            val file = fragment.uriToFile(uri,fragment.requireContext())
            if (file !=null){
                // The MediaStore entry is deleted only for a content URI, once the copy exists.
                if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                    fragment.requireContext().contentResolver.delete(uri, null, null)
                }
                MyUtil.refreshMedia(fragment.requireContext(),file)
                // If uriToFile returned null, the path stays empty but navigation still happens.
                compressedFilePath=file.path
                Log.d("obradorCamera","  file=   "+ file.absolutePath)
            }
        }else{
            compressedFilePath=fragment.videoFilePath
        }
        // Switches to the main thread for the LiveData write and navigation.
        CoroutineScope(Dispatchers.Main).launch {
            fragment.viewModel.filePath = compressedFilePath
            MainActivity.jumpPage(fragment.requireActivity(), R.id.action_cameraFragment_to_viewPhotoFragment)
        }
    }
}
