/*
 * Shows a mood watermark panel with mood text, time, address and a logo, built on WaterFragment.
 * `inflate` creates and attaches the binding, and it must run before any other member, because
 * every other member reads the lateinit `waterBinding`. `initData` then runs the base setup and
 * `init`, which loads the asset logo, restores the saved mood from preferences and sets
 * `waterView`. Editing goes through `showProInfo`, which remembers the field's current text in
 * `orgProEditValue`, then `hideProInfo`, which saves or restores that field. Both steps find
 * fields by the type key held in `proEditType`.
 */
package com.obrador.dahome.ui.water

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import coil.Coil
import coil.request.ImageRequest
import com.obrador.dahome.databinding.FragmentWaterMoodBinding
import com.obrador.wanvetools.utils.ConvertUtil
import com.obrador.wanvetools.utils.SystemUtil

class WaterMoodFragment(context: FragmentActivity, parentView: ViewGroup) : WaterFragment(context, parentView) {

    private var orgProEditValue: String = "" //原项目编辑值
    var proEditType: String = "" //项目编辑类型

    private lateinit var mapEditType: Map<String, String>
    private lateinit var waterBinding: FragmentWaterMoodBinding

    var fontSizeMin: Int = ConvertUtil.dp2px(12f)
    /**
     * Holds the range above the minimum rather than the maximum itself: at a density of 2 this is
     * 80 - 24 = 56 px.
     */
    private var fontSizeMax: Int = ConvertUtil.dp2px(40f) - fontSizeMin

    private var defaultLogo: String = "logo.png"


    /**
     * Turns off weather and sets `maxWidth` to 1 on the base class before any lifecycle call.
     */
    init {
        useWeather = false
        maxWidth = 1
    }

    override fun inflate(): FragmentWaterMoodBinding {
        // Passing true attaches the layout to `parentView` at once, so no separate addView is
        // needed.
        waterBinding = FragmentWaterMoodBinding.inflate(LayoutInflater.from(context), parentView, true)
        return waterBinding
    }

    override fun initData() {
        super.initData()
        init()
    }

    override fun showWaterEdit(isShow: Boolean) {
        waterBinding.llWaterShow.visibility = if (isShow) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun getAddress(): String {
        return waterBinding.tvAddress.text.toString()
    }
    override fun canTake(): String {
        return ""
    }
    override fun getTimeFormat(): String {
        return "yyyy-MM-dd HH:mm"
    }
    private fun init() {
        sendHandle(3,defaultLogo)
        // Must be assigned before `initSPData` and `showProInfo` read it, since both look keys up
        // in this map.
        mapEditType = mapOf("mood" to "心情")

        val ivLogo = waterBinding.ivLogo
        // The bitmap read from the waterimage assets folder is handed to Coil as data and set into
        // `ivLogo` asynchronously by `enqueue`.
        val bitmap: Bitmap? = SystemUtil.getAssetsImage(context, "waterimage/$defaultLogo")
        Coil.imageLoader(ivLogo.context)
            .enqueue(ImageRequest.Builder(ivLogo.context).data(bitmap).target(ivLogo).build())

        bindWaterEvent() //绑定水印事件
        initSPData()// 初始化SP数据
        // `llInfo` is the container that the waterMove methods reposition.
        waterView = waterBinding.llInfo
    }

    private fun initSPData() {
        mapEditType.forEach {
            when (it.key) {
                "mood" -> {
                    // The empty default means a first run shows a blank mood until one is saved.
                    setMood(getSPString(it.key, ""))
                }
            }
        }
    }

    //检测项目名称是否为空
    private fun checkEmpty(): Boolean {
        // Only blocks saving for the "proName" type, and it reports the error through the base
        // class.
        if (waterBinding.etProInfoValue.text.toString().isEmpty() && proEditType == "proName") {
            sendHandleErrorMessage("项目名称不能为空！")
            return true
        }
        return false
    }

    @SuppressLint("SetTextI18n")
    private fun showProInfo(type: String) {
        val msg = mapEditType[type]
        val fieldTextView = getViewModelField(type)
        orgProEditValue = fieldTextView?.text.toString()

        closeOrOpenSwitch(type, true)

        waterBinding.rlProInfoEdit.visibility = View.VISIBLE
        waterBinding.llWaterShow.visibility = View.INVISIBLE
        // Types absent from `mapEditType` get the generic title, and their label is set to null.
        waterBinding.tvProInfoTitle.text = if (msg != null) {
            "编辑$msg"
        } else {
            "编辑水印"
        }
        proEditType = type
        waterBinding.tvProInfoLabel.text = msg
        waterBinding.etProInfoValue.setText(orgProEditValue)

        setNetWorkSaveData(type)
    }

    override fun waterMoveToBottomAndLeft() {

        // When `llBox` is visible, the bottom placements are offset by the `llWaterShow` height so
        // the info block sits above that panel. Otherwise the offset is 0.
        var height = if (waterBinding.llBox.visibility == View.VISIBLE) {
            waterBinding.llWaterShow.height
        } else {
            0
        }
        waterMoveToBottomAndLeft(waterBinding.llInfo, height)
    }

    override fun waterMoveToTopAndLeft() {
        waterMoveToTopAndLeft(waterBinding.llInfo)
    }

    override fun waterMoveToTopAndRight() {
        waterMoveToTopAndRight(waterBinding.llInfo)
    }

    override fun waterMoveToBottomAndRight() {
        var height = if (waterBinding.llBox.visibility == View.VISIBLE) {
            waterBinding.llWaterShow.height
        } else {
            0
        }
        waterMoveToBottomAndRight(waterBinding.llInfo, height)
    }

    private fun setMood(mood: String) {
        waterBinding.tvMood.text = mood
        waterBinding.tvMoodValue.text = mood
    }

    private fun setMoodFontColor(color: Int){
        waterBinding.tvMood.setTextColor(color)
        waterBinding.tvTextColor.setBackgroundColor(color)
    }
    private fun setMoodFontSize(size: Int){
        // `size` is an offset in px added to the minimum: with a minimum of 24 px, a size of 10
        // gives 34 px, shown as 17 at a density of 2. `textSize` takes sp, so the dp number is
        // used as sp.
        val fontSize = fontSizeMin+size
        waterBinding.tvMoodFontSizeValue.text = "（${ConvertUtil.px2dp(fontSize.toFloat())}）"
        waterBinding.tvMood.textSize = ConvertUtil.px2dp(fontSize.toFloat()).toFloat()
    }

    override fun setTime(time: String) {
        waterBinding.tvTime.text = time
        waterBinding.tvTimeValue.text = time
    }

    override fun setAddress(address: String) {
        waterBinding.tvAddress.text = address
        waterBinding.tvAddressValue.text = address
        // The base `setAddress` runs only after both text views are updated.
        super.setAddress(address)
    }

    private fun hideProInfo(callBack: Int?) {
        // Any other value, null included, neither saves nor restores, but the editor is still
        // closed and the keyboard hidden.
        when (callBack) {
            1 -> { //保存
                saveEditedValue()
            }
            0 -> { //取消
                restoreEditedValue()
            }
        }
        waterBinding.rlProInfoEdit.visibility = View.GONE
        waterBinding.llWaterShow.visibility = View.VISIBLE
        SystemUtil.hideSoftInput(context, parentView)
    }


    private fun saveEditedValue() { //保存编辑值
        val savedValue = waterBinding.etProInfoValue?.text.toString()
        setViewModelValue(proEditType, savedValue) //赋值给界面变量
        getViewModelField(proEditType)?.text = savedValue //编辑界面
        // Stored under the same key that `initSPData` reads back on the next start.
        putSPString(proEditType, savedValue)
        if (savedValue.isEmpty()) {
            closeOrOpenSwitch(proEditType, false)
        }
    }


    private fun restoreEditedValue() { //恢复编辑值
        getViewModelField(proEditType)?.text = orgProEditValue
        // `tvMoodValue` must be reset here because `getViewModelField` returns only `tvMood`.
        if (proEditType == "mood") {
            waterBinding.tvMoodValue.text = orgProEditValue
        }

        if (orgProEditValue.isEmpty()) {
            closeOrOpenSwitch(proEditType, false)
        }
    }

    //查找变量,给变量赋值
    private fun setViewModelValue(type: String, value: String) {
        when (type) {
            "mood" -> {
                setMood(value)
            }
        }
    }

    //查找变量
    private fun getViewModelField(type: String): TextView? {
        // Returns null for unknown types, so callers using `?.` leave the views untouched.
        return when (type) {
            "mood" -> {
                waterBinding.tvMood
            }
            else -> {
                null
            }
        }
    }

    private fun bindWaterEvent() {

    }
    private fun closeOrOpenSwitch(type: String, isOpen: Boolean) {

    }

    private fun setNetWorkSaveData(type: String) {

    }

    override fun waterType(): String {
        return "mood"
    }
}
