/*
 * Shows a just-captured photo or video held in the activity-scoped MainViewModel and lets the user
 * keep it or retake it. onViewCreated fetches the shared view model, then initView plays a video
 * when cameraType is 1 and loads an image otherwise, or posts an error to errorMsg if filePath is
 * empty. Retaking deletes the file and navigates back to the camera, while confirming may copy a
 * photo to the album and then navigates to the web page. Both paths read filePath and cameraType,
 * so these must be set before this fragment is shown.
 */
package com.obrador.dahome.ui

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import coil.load
import com.obrador.dahome.MainActivity
import com.obrador.dahome.R
import com.obrador.dahome.databinding.FragmentViewPhotoBinding
import com.obrador.dahome.utils.MyUtil
import com.obrador.dahome.viewModel.MainViewModel
import java.io.File

class ViewPhotoFragment : Fragment() {
    private lateinit var binding: FragmentViewPhotoBinding
    private lateinit var viewModel: MainViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentViewPhotoBinding.inflate(layoutInflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoping to the activity makes filePath and cameraType the same values that other
        // fragments of this activity wrote.
        viewModel = ViewModelProvider(requireActivity()).get(MainViewModel::class.java)

        // 初始化View
        initView()

    }

    private fun initView() {
        if (TextUtils.isEmpty(viewModel.filePath)) {
            viewModel.errorMsg.value = "文件不存在!"
        } else {
            // 1 为视频，其余为照片
            if (viewModel.cameraType == 1) {
                openVideo()
            } else {
                openPhoto()
            }
        }
        // Listeners are attached even when the path is empty, so both buttons still navigate.
        binding.tvAgain.setOnClickListener {
            againCamera()
        }
        binding.tvOk.setOnClickListener {
            okCamera()
        }
    }
    /**
     * 打开拍摄的照片
     */
    private fun openPhoto() {
        binding.apply {
            ivPhoto.visibility = View.VISIBLE
            videoViewer.visibility = View.GONE
            ivPhoto.load(viewModel.filePath)
        }
    }

    /**
     * 打开拍摄的视频
     */
    private fun openVideo() {
        // 显示视频的播放控制器
        val mc = MediaController(requireContext())
        binding.apply {
            ivPhoto.visibility = View.GONE
            videoViewer.visibility = View.VISIBLE
            videoViewer.apply {
                setVideoPath(viewModel.filePath)
                setMediaController(mc)
                requestFocus()
                start()
                // A timeout of 0 keeps the controller on screen until it is hidden, instead of
                // fading out.
                mc.show(0)
            }
        }
    }

    /**
     * 重新拍摄
     */
    private fun againCamera() {
        if (!TextUtils.isEmpty(viewModel.filePath)) {
            try {
                // A false return from delete is not checked; only thrown exceptions are logged,
                // and navigation happens either way.
                File(viewModel.filePath).delete()
            } catch (e: Exception) {
                MyUtil.saveErrorLog("删除文件【${viewModel.filePath}】出错，${e.message}")
            }
        }
        // 返回拍摄页面
        MainActivity.jumpPage(requireActivity(), R.id.action_viewPhotoFragment_to_cameraFragment)
    }

    /**
     * 确认当前照片或视频
     */
    private fun okCamera() {
        if (!TextUtils.isEmpty(viewModel.filePath)) {
            // Only photos (type 0) on API 30 and above are copied to the album; other cases go
            // straight to navigation.
            if (viewModel.cameraType == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // 保存文件到相册
                MyUtil.saveImgToAlbum(requireActivity(), viewModel.filePath, MainActivity.photoDir)
            }
        }
        // 拍摄完成后，跳转到web页面
        MainActivity.jumpPage(requireActivity(), R.id.action_viewPhotoFragment_to_webFragment)
    }

    companion object
}
