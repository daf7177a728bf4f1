/*
 * Receives the ImageCapture save result for one shutter tap. On error it posts the message to the
 * main thread and re-enables the shutter. On success it resolves the saved URI, re-enables the
 * shutter, rescans the file into the media library, stores its path in the ViewModel and navigates
 * to the viewer.
 */
package com.obrador.dahome.ui

import android.net.Uri
import android.util.Log
import android.view.Surface
import android.view.View
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.net.toFile
import com.obrador.dahome.MainActivity
import com.obrador.dahome.R
import com.obrador.dahome.utils.MyUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PhotoSaveCallback(
    private val fragment: CameraFragment,
    private val view: View,
    private val photoFile: File,
    private val imageCapture: ImageCapture
) : ImageCapture.OnImageSavedCallback {
    override fun onError(exc: ImageCaptureException) {
        // Callbacks arrive on cameraExecutor, so LiveData and view changes are moved to the main
        // thread.
        CoroutineScope(Dispatchers.Main).launch {
            fragment.viewModel.errorMsg.value = "拍照失败\n${exc.message}"
            view.isClickable = true
        }
    }

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {

        // When savedUri is null, the file the capture was written to is used, giving a file URI.
        val savedUri = output.savedUri ?: Uri.fromFile(photoFile)
        Log.d("obradorCamera", "updateCameraUi Photo capture succeeded: ${savedUri.path}")
        // Runs on the camera executor, so the button is re-enabled through view.post.
        view.post { view.isClickable = true }
        var minPicWidth = fragment.binding.preview.width
        var minPicHeight = fragment.binding.preview.height

        if (imageCapture.targetRotation == Surface.ROTATION_270 || imageCapture.targetRotation == Surface.ROTATION_90) {
            // Swap the width and height
            minPicWidth = fragment.binding.preview.height
            minPicHeight = fragment.binding.preview.width
        }
        // toFile accepts only file URIs, which the file-based output options produce.
        MyUtil.refreshMedia(fragment.requireContext(), savedUri.toFile())
        // The path is stored before navigating, so the viewer screen can read it.
        fragment.viewModel.filePath = savedUri.path!!
        MainActivity.jumpPage(fragment.requireActivity(), R.id.action_cameraFragment_to_viewPhotoFragment)
    }
}
