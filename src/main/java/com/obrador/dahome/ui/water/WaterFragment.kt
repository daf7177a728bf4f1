/*
 * Base class for a watermark overlay placed inside a RelativeLayout parent. It moves and rotates
 * the watermark view into one of four corners, and refreshes its time text every 10 seconds from a
 * background Timer. It loads weather and address either from shared preferences or, when
 * fine-location permission is granted, by checking the network. It posts status to an optional
 * Handler as integer codes, and stores per-type settings under keys prefixed with waterType().
 * Call initData to start the timer and destroy to stop it.
 */
package com.obrador.dahome.ui.water

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.RelativeLayout.ALIGN_PARENT_BOTTOM
import android.widget.RelativeLayout.ALIGN_PARENT_RIGHT

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

import com.obrador.dahome.base.Constant
import com.obrador.dahome.utils.ImageWaterUtil
import com.obrador.dahome.viewModel.MainViewModel
import com.obrador.wanvetools.utils.ConvertUtil
import com.obrador.wanvetools.utils.DateUtil
import com.obrador.wanvetools.utils.LogUtil
import com.obrador.wanvetools.utils.SpUtil
import com.obrador.wanvetools.utils.SystemUtil

import java.util.Timer
import java.util.TimerTask

import kotlin.math.max

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Subclasses supply the layout, the four corner moves, the time and address display, and the type
 * string used as the preference key prefix.
 */
abstract class WaterFragment(var context: FragmentActivity, var parentView: ViewGroup) {
    val TAG = this.javaClass.simpleName
    /**
     * A value of 1 makes the bottom-left placement stretch the view to the window's decor width
     * minus the 10dp gap on both sides.
     */
    protected var maxWidth = 0
    var hasPermission = false
    /**
     * When true, initData uses cached values once, and getSPWeatherAndLocal resets it to false.
     */
    var isChangeMode = false

    private var countDownTimer: CountDownTimer? = null

    var timer: Timer? = null
    var timerTask: MyTimerTask? = null
    //时间格式
    private val timeFormat = "yyyy.MM.dd HH:mm"

    //是否开始定位
    var refreshAddress = 0
    /**
     * Subclasses override this to change the pattern that MyTimerTask formats the current time
     * with.
     */
    open fun getTimeFormat(): String {
        return timeFormat
    }

    var waterView: ViewGroup? = null
    /**
     * Gates canTake; it becomes true only when getSPWeatherAndLocal finds every cached value it
     * needs.
     */
    private var loadFinished = false

    //读取位置或地址的刷新间隔，默认10秒
    var readLocalTime = 10 * 1000
    /**
     * A java.util.Timer keeps its thread alive until it is cancelled, so this must be called when
     * the watermark is discarded.
     */
    fun destroy() {
        stopTimer()
    }

    /**
     * activityViewModel must be assigned before this runs if permission may be missing, since
     * reading an unset lateinit property throws.
     */
    open fun initData() {
        if (useTime) {
            initTimer()
        }
        if (isChangeMode) {
            getSPWeatherAndLocal()
        } else {//判断是否拥有定位权限
            if (hasLocationPermissions(context)) {
                getWeatherAndLocalInfo()
            } else {
                setAddress("无权获取")
                activityViewModel.hasLocationRight.value = false
            }
        }
    }

    lateinit var activityViewModel: MainViewModel
    private fun bindWaterEvent() {}

    private fun getSPWeatherAndLocal() {
        isChangeMode = false
        val weather = getCommonString(Constant.weather)
        val address = getCommonString(Constant.address)
        setWeather(weather)
        setAddress(address)
        // Weather is required only when useWeather is set, but the address is always required. For
        // example, weather "" with useWeather false and address non-empty marks loading finished.
        if ((weather.isEmpty() && useWeather) || address.isEmpty()) {
            getWeatherAndLocalInfo()
        } else {
            loadFinished = true
        }
    }

    open fun reloadLocation() {
        Log.d(TAG, "reloadLocation: 1")
        stopLocalTimer()
        // Set to 1 so that every later setAddress call posts addressLoaded to the handler; nothing
        // here resets it.
        refreshAddress = 1
        if (hasLocationPermissions(context)) {
            LogUtil.log2File("reloadLocation,开始定位")
        }
    }

    var bottomHeight = 0//必须是分辨率的高度
    var height = 0//水印最小高度
    abstract fun waterMoveToTopAndLeft()
    abstract fun waterMoveToBottomAndLeft()
    abstract fun waterMoveToBottomAndRight()
    abstract fun waterMoveToTopAndRight()
    abstract fun inflate(): ViewBinding
    abstract fun showWaterEdit(isShow: Boolean)
    abstract fun waterType(): String//返回水印类型
    abstract fun getAddress(): String
    /**
     * The 10dp gap, converted to pixels, kept between the watermark and the screen edges.
     */
    private val waterInfoSplit = ConvertUtil.dp2px(10f)

    fun createWaterBitmap(): Bitmap? {
        // Returns null until a subclass assigns waterView.
        waterView?.let { return ImageWaterUtil.createViewBitmap(it) }
        return null
    }

    /**
     * Every sendHandle variant does nothing while this is null.
     */
    var handler: Handler? = null

    protected fun waterMoveToBottomAndLeft(
        view: View, diffHeight: Int
    ) {
        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        // The largest of the three offsets wins, plus the gap. For example, bottomHeight 120,
        // diffHeight 80 and height 100 give 120 + gap.
        layoutParams.bottomMargin = max(max(bottomHeight, diffHeight), height) + waterInfoSplit
        layoutParams.leftMargin = waterInfoSplit
        layoutParams.addRule(ALIGN_PARENT_BOTTOM) //底部对齐
        layoutParams.removeRule(ALIGN_PARENT_RIGHT) //移除右对齐
        if (maxWidth == 1) {
            layoutParams.width = context.window.decorView.width - waterInfoSplit * 2
        }
        view.layoutParams = layoutParams
        view.rotation = 0f
    }

    protected fun waterMoveToTopAndLeft(view: View) {
        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.removeRule(ALIGN_PARENT_BOTTOM) //移除底部对齐
        layoutParams.removeRule(ALIGN_PARENT_RIGHT) //移除右对齐
        // Width and height are swapped because the view turns 90° about its centre. view.height is
        // 0 until the view has been laid out.
        val width = view.height
        val height = layoutParams.width
        // The offset moves the rotated box back to the corner. For example, height 100 and layout
        // width 300 give a top margin of 100 + gap and a left margin of -100 + gap.
        var topMargin = (height - width) / 2 + waterInfoSplit
        var leftMargin = (width - height) / 2 + waterInfoSplit
        layoutParams.topMargin = topMargin
        layoutParams.leftMargin = leftMargin
        view.layoutParams = layoutParams
        view.rotation = 90f
    }

    protected fun waterMoveToTopAndRight(view: View) {

        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(ALIGN_PARENT_RIGHT) //右对齐
        layoutParams.removeRule(ALIGN_PARENT_BOTTOM) //移除底部对齐
        layoutParams.topMargin = waterInfoSplit
        layoutParams.rightMargin = waterInfoSplit
        view.layoutParams = layoutParams
        // Upside down at the top-right; the margins need no correction because a 180° turn keeps
        // the same bounds.
        view.rotation = 180f
    }

    protected fun waterMoveToBottomAndRight(
        view: View, diffHeight: Int
    ) {
        //逆时针旋转90度
        view.rotation = -90f
        //设置位置到右下角
        val layoutParams = view.layoutParams as RelativeLayout.LayoutParams
        layoutParams.addRule(ALIGN_PARENT_BOTTOM) //底部对齐
        layoutParams.addRule(ALIGN_PARENT_RIGHT) //右对齐
        val height = view.height
        val width = view.width
        // Half the width–height difference corrects for the -90° rotation about the centre. For
        // example, width 300 and height 100 add 100 to the bottom margin and -100 to the right
        // margin.
        layoutParams.bottomMargin =
            max(max(bottomHeight, diffHeight), this.height) + waterInfoSplit + (width - height) / 2
        layoutParams.rightMargin = waterInfoSplit + (height - width) / 2
        view.layoutParams = layoutParams
    }

    protected fun sendHandle(flag: Int) {
        handler?.let {
            it.sendEmptyMessage(flag)
        }
    }

    /**
     * 发送错误信息
     */
    protected fun sendHandleErrorMessage(message: String) {
        // Receivers tell errors (400) from toasts (4001) by msg.what and read the text from
        // msg.obj.
        sendHandle(400, message)
    }

    /**
     * 发送提示信息
     */
    protected fun sendHandleToastMessage(message: String) {
        sendHandle(4001, message)
    }

    protected fun sendHandle(what: Int, message: String) {
        handler?.let {
            var msg = Message()
            msg.what = what
            msg.obj = message
            it.sendMessage(msg)
        }
    }

    /**
     * 是否可以拍照，主要判断水印是否获取完毕
     */
    open fun canTake(): String {
        // An empty string means a photo may be taken; otherwise the caller shows the returned
        // text.
        if (!loadFinished) {
            return "地址、天气信息未获取完成，请稍等！"
        }
        return ""
    }

    /**
     * 设置地址
     */
    protected open fun setAddress(address: String) {
        // Posts only after reloadLocation has set refreshAddress to 1.
        if (refreshAddress == 1) {
            sendHandle(addressLoaded)
        }
    }

    private fun stopTimer() {
        timer?.let {
            it.cancel()
            timer = null
        }
        timerTask?.let {
            it.cancel()
            timerTask = null
        }
    }

    /**
     * A cancelled Timer or TimerTask cannot be scheduled again, so any running pair is stopped and
     * both are created fresh on every call.
     */
    private fun initTimer() {
        stopTimer()
        timer = Timer()
        timerTask = MyTimerTask()
        // A delay of 0 and a period of 10000 ms set the time immediately, then every 10 seconds.
        timer!!.schedule(timerTask, 0, 10000)
    }

    /**
     * 设置时间
     */
    protected abstract fun setTime(time: String)


    /**
     * The msg.what code sent when an address arrives after a reload.
     */
    private val addressLoaded = 2
    var useTime = true
    var useLocation = true
    var useWeather = true
    protected fun putSPInt(key: String, value: Int) {
        // The waterType prefix keeps each watermark type's values apart. For example, type "A"
        // with key "proId" is stored as "A_proId".
        SpUtil.putInt(context, "${waterType()}_$key", value)
    }

    protected fun getSPInt(key: String, value: Int): Int {
        return SpUtil.getInt(context, "${waterType()}_$key", value)
    }

    protected fun getSPBoolean(key: String, defValue: Boolean = false): Boolean {
        return SpUtil.getBoolean(context, "${waterType()}_$key", defValue)
    }

    protected fun putSPBoolean(key: String, value: Boolean) {
        SpUtil.putBoolean(context, "${waterType()}_$key", value)
    }

    protected fun getSPString(key: String, defValue: String = ""): String {
        Log.d(TAG, "saveProjectInfo getSPString: key=${key}")
        return SpUtil.getString(context, "${waterType()}_$key", defValue)
    }

    protected fun putSPString(key: String, value: String) {
        SpUtil.putString(context, "${waterType()}_$key", value)
    }

    /**
     * No prefix, so these values are shared by all watermark types.
     */
    protected fun getCommonString(key: String, defValue: String = ""): String {
        return SpUtil.getString(context, key, defValue)
    }


    inner class MyTimerTask : TimerTask() {
        override fun run() {
            // run() executes on the Timer's background thread, so the view update is moved to the
            // main dispatcher.
            CoroutineScope(Dispatchers.Main).launch {
                setTime(DateUtil.getDateToString(pattern = getTimeFormat()))
            }
        }
    }

    /**
     * 上次刷新距离现在是否超过readLocalTime
     */
    private fun isRefreshTimeOut(lastTime: Long): Boolean {
        // readLocalTime is in milliseconds. For example, a lastTime 12 s ago gives 12000 > 10000,
        // which is true.
        return System.currentTimeMillis() - lastTime > readLocalTime
    }

    /**
     * 判断是否拥有定位权限
     * @param context
     * @return
     */
    private fun hasLocationPermissions(context: Context): Boolean {
        val permission =
            ContextCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_FINE_LOCATION
            )
        // Only fine location is checked, so a coarse-only grant counts as no permission.
        return permission == PackageManager.PERMISSION_GRANTED
    }

    private fun getWeatherAndLocalInfo() {
        // Without a network connection, an error code 400 is posted and nothing further is done.
        if (!SystemUtil.hasNetWork(context)) {
            sendHandleErrorMessage("请检查网络是否畅通！")
            return
        }
    }

    protected open fun setWeather(weather: String) {}
    private fun stopLocalTimer() {
        countDownTimer?.let {
            it.cancel()
            countDownTimer = null
        }
    }

    fun hide() {
        // GONE also removes the view from layout, unlike INVISIBLE.
        waterView?.let { it.visibility = View.GONE }
    }

    fun show() {
        waterView?.let { it.visibility = View.VISIBLE }
    }

    protected fun saveProjectInfo(type: String, value: String) {
        Log.d(TAG, "saveProjectInfo: type=${type},value=${value}")
        // Maps each project field to the preference key holding its id; unknown types are ignored.
        when (type) {
            "proName" -> putSPString("proId", value)
            "proDJDW" -> putSPString("proDJDWId", value)
            "proJLDW" -> putSPString("proJLDWId", value)
            "proSGDW" -> putSPString("proSGDWId", value)
            "proJSDW" -> putSPString("proJSDWId", value)
            else -> {
            }
        }
    }

    protected fun openMapChange() {
    }

    protected fun getProjectId(): String {
        return getUnitID("proName")
    }

    /**
     * Reads back the keys written by saveProjectInfo; an unknown type returns "".
     */
    protected fun getUnitID(type: String): String {
        when (type) {
            "proName" -> return getSPString("proId")
            "proDJDW" -> return getSPString("proDJDWId")
            "proJLDW" -> return getSPString("proJLDWId")
            "proSGDW" -> return getSPString("proSGDWId")
            "proJSDW" -> return getSPString("proJSDWId")
            else -> {
            }
        }
        return ""
    }
}
