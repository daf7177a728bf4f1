/*
 * Hosts the navigation fragment and applies UI state published by MainViewModel: status bar colour
 * and icon style, a loading popup, error and plain toasts, and showing or hiding the system bars.
 * Once onResume has found the NavController, key presses are passed to the view model instead of
 * default handling. The companion navigates by destination id on the main thread and supplies
 * photo storage directories and timestamped .jpg paths.
 */
package com.obrador.dahome

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.obrador.dahome.databinding.ActivityMainBinding
import com.obrador.dahome.model.jsrequest.SystemBarSet
import com.obrador.dahome.viewModel.MainViewModel
import com.obrador.wanvetools.utils.DateUtil
import com.obrador.wanvetools.utils.JsonConvert
import com.obrador.wanvetools.utils.LoadPopup
import com.obrador.wanvetools.utils.SystemUtil
import com.obrador.wanvetools.utils.ToastUtil
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 控制Activity
 */
class MainActivity : AppCompatActivity() {

    lateinit var activityMainBinding: ActivityMainBinding
    var navController: NavController? = null
    lateinit var viewModel: MainViewModel
    val FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityMainBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(activityMainBinding.root)
        // Observers are registered only after setContentView, because hideSystemUI reads the bound
        // navHostFragment view.
        initObserve()
    }

    /**
     * Posts no notification. It builds one carrying the count, reads its declared field
     * extraNotification by reflection, and calls setMessageCount(int) on that object. Any
     * exception, such as the field not existing, is printed and swallowed, so the badge is then
     * left unchanged.
     */
    private fun setBadgeNum(context: Context, badgeCount: Int, mainActivity: String) {
        try {
            val notification =
                Notification.Builder(context, "aa").setNumber(badgeCount).build()
            val extraNotification = notification.javaClass.getDeclaredField("extraNotification")[notification]
            extraNotification.javaClass.getDeclaredMethod("setMessageCount", Int::class.java)
                .invoke(extraNotification, badgeCount)
        } catch (throwable: Exception) {
            throwable.printStackTrace()
        }
    }

    /**
     * Always notifies with id 0, so each call replaces the previous notification instead of adding
     * another.
     */
    private fun setBaseBadgeNum(context: Context,badgeCount: Int){
        val notification: Notification = Notification.Builder(context, "aa")
            .setSmallIcon(R.mipmap.icon_app)
            .setContentTitle("")
            .setContentText("")
            .setNumber(badgeCount)
            .build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(0, notification)
    }


    override fun onResume() {
        super.onResume()
        // Looked up on every resume; until then it is null, and onKeyDown falls back to the
        // superclass.
        navController = Navigation.findNavController(this, R.id.navHostFragment)
        Log.d("TAG", "onResume: ${MainActivity::class.java.name}")
    }

    private fun initObserve() {
        viewModel = ViewModelProvider(this).get(
            MainViewModel::class.java
        )
        // A null value restores the default bar. Otherwise the colour string is parsed, for
        // example "#FFFFFF" with textType 1 gives a white bar with dark icons. textType 0 sets
        // LAYOUT_FULLSCREEN instead. Assignment replaces all previous visibility flags, and any
        // parse failure falls back to setDefaultBar.
        viewModel.systemBar.observe(this, { systemBarSet: SystemBarSet? ->
            if (systemBarSet == null) {
                setDefaultBar()
            } else {
                Log.d("TAG", "initObserve:"+JsonConvert.toJson(systemBarSet)+" ")
                try {
                    window.statusBarColor = Color.parseColor(systemBarSet.color)
                    window.decorView.systemUiVisibility =
                        if (systemBarSet.textType == 0) View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN else View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } catch (e: Exception) {
                    setDefaultBar()
                }
            }
        })

        // A null or empty message closes the popup; any other text shows it with that text.
        viewModel.loadDialogMsg.observe(this, { e ->
            if (e.isNullOrEmpty()) {
                LoadPopup.dismiss()
            } else {
                LoadPopup.show(this, e)
            }
        })
        // Empty strings are ignored, so resetting the value to "" shows nothing.
        viewModel.errorMsg.observe(this, { msg ->
            if (msg.length > 0) {
                ToastUtil.toastError(this, msg)
            }
        })
        viewModel.toastMsg.observe(this, { msg ->
            if (msg.length > 0) {
                ToastUtil.show(this, msg)
            }
        })
        viewModel.hideSystemUI.observe(this, { flag ->
            hideSystemUI(flag)
        })
    }

    /**
     * The app_bar_color resource selects the behaviour: "0" leaves the window untouched, empty
     * uses colorPrimary, and anything else is parsed as a colour. That parse is not wrapped here,
     * so a non-"0" value must be a valid colour string.
     */
    private fun setDefaultBar() {
        val defColor = getString(R.string.app_bar_color)
        if ("0" == defColor) {
            return
        }
        if (defColor.isEmpty()) {
            window.statusBarColor = getColor(R.color.colorPrimary)
        } else {
            window.statusBarColor = Color.parseColor(defColor)
        }
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }


    /**
     * With a controller present, every key code is published to viewModel.keyCode and false is
     * returned without calling super, so default key handling is skipped.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Log.d("TAG", "onKeyDown: $keyCode")
        if (navController != null) {
            viewModel.keyCode.value = keyCode
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Decor is kept fitting system windows, so content stays laid out inside the bar areas. true
     * hides the status and navigation bars and lets a swipe reveal them temporarily; false shows
     * them again.
     */
    private fun hideSystemUI(flag: Boolean) {
        Log.d("TAG", "hideSystemUI: $flag")
        WindowCompat.setDecorFitsSystemWindows(
            window,
            true
        )
        val windowInsetsController = WindowInsetsControllerCompat(
            window,
            activityMainBinding.navHostFragment
        )
        if (flag) {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_BARS_BY_TOUCH
        }
    }

    companion object {
        fun jumpPage(context: Activity, page: Int) {
            // Posted to the main dispatcher so callers on any thread can navigate. The page must
            // be a destination or action known to the navHostFragment graph, or navigate throws.
            CoroutineScope(Dispatchers.Main).launch {
                Navigation.findNavController(
                    context,
                    R.id.navHostFragment
                ).navigate(page)
            }
        }

        /**
         * 获取照片目录，目录不存在时使用应用内部文件目录
         */
        fun getPhotoDirectory(context: Context): File {
            // From API 30 the directory is homePhoto under the app files dir; earlier versions use
            // homePhoto under the public Pictures directory. The result of mkdirs is not checked
            // here.
            val outputDirectory =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // Android 11+
                    File(File(SystemUtil.appFilesDir(context)), photoDir).apply { mkdirs() }
                } else {
                    // Android 11- 公共图片目录
                    File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            .absolutePath, photoDir
                    ).apply { mkdirs() }
                }
            // If the directory could not be created, the app's internal filesDir is returned
            // instead.
            return if (outputDirectory.exists()) outputDirectory else context.applicationContext.filesDir
        }

        // 公共图片目录下的照片目录名
        const val photoDir = "homePhoto"
        /**
         * Always the public Pictures path, whatever the API level, so on API 30+ it differs from
         * getPhotoDirectory.
         */
        private fun getPicturesDirectory(context: Context): String {
            return File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .absolutePath, photoDir
            ).path
        }

        fun getPictures(context: Context): String {
            // Produces ".../Pictures/homePhoto/<yyyyMMdd_HHmmssSSS>.jpg" without creating the
            // directory. Two calls within the same millisecond return the same path.
            return getPicturesDirectory(context) +
                    "/" + DateUtil.getDateToString(
                pattern = FILENAME
            ) + PHOTO_EXTENSION
        }

        /**
         * 文件名称
         */
        private const val FILENAME = "yyyyMMdd_HHmmssSSS"

        /**
         * 拍照的照片的文件格式
         */
        private const val PHOTO_EXTENSION = ".jpg"



        private const val INTENT_EXTRA_BADGE_COUNT = "badge_count"
        private const val INTENT_EXTRA_PACKAGE_NAME = "badge_count_package_name"
        private const val INTENT_EXTRA_ACTIVITY_NAME = "badge_count_class_name"
        private const val INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE"
    }

}
