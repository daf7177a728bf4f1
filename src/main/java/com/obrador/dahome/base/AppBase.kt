package com.obrador.dahome.base

import android.app.Application
import android.app.ActivityManager
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import android.widget.Toast
import com.obrador.dahome.R
import com.obrador.dahome.utils.MyUtil
import com.obrador.dahome.utils.OKHttpUpdateHttpService
import com.xuexiang.xupdate.XUpdate
import com.xuexiang.xupdate.utils.UpdateUtils

class AppBase :Application(){
    override fun onCreate() {
        super.onCreate()
        initXUpdate()

        //捕获全局崩溃异常
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            MyUtil.saveErrorLog("系统异常闪退："+e.message)
            defaultHandler?.uncaughtException(t, e)
        }
    }

    //判断应用处于前台还是后台全家桶
    fun isForeground(): Boolean {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // Since API 21 this reports only the caller's own tasks, and runningTasks[0] throws if the
        // list is empty.
        val runningTasks = activityManager.getRunningTasks(1)
        val cn = runningTasks[0].topActivity
        val topPackageName = cn?.packageName
        return !topPackageName.isNullOrEmpty() && topPackageName == packageName
    }

    fun setXiaoMiBadgeNum(context: Activity,num: Int) {
        try {
            /**
             * android 8.0 以上需要设置 channel 才能显示角标，每个 channel 需单独设置是否显示角标
             */
            val mNotificationManager = context.getSystemService(NOTIFICATION_SERVICE)
                    as NotificationManager

            val s = "您有" + num + "条未读消息"

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // If a channel with this id already exists, user-changed settings are kept, so
                // setShowBadge only takes effect when the channel is first created.
                val notificationChannel =
                    NotificationChannel("default", "默认通知", NotificationManager.IMPORTANCE_HIGH)
                notificationChannel.setShowBadge(true)
                mNotificationManager.createNotificationChannel(notificationChannel)
            }
            val notification = Notification.Builder(context, "default")
                .setContentTitle("消息提示")
                .setContentText(s)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.icon_app)
                .setAutoCancel(true)
                .setChannelId("default")
                .setNumber(num)
                .setBadgeIconType(Notification.BADGE_ICON_SMALL)
                .build()
            mNotificationManager.cancel(1) // 如果删除必须和发送角标的 ID 一致

            // 设置小米角标
            val field = notification.javaClass.getDeclaredField("extraNotification")
            val extraNotification = field.get(notification)
            val method = extraNotification.javaClass.getDeclaredMethod(
                "setMessageCount",
                Integer.TYPE
            )
            method.invoke(extraNotification, num)
            /**
             * cancel 方法必须和 notify 方法中的 ID 一致
             */
            mNotificationManager.notify(1, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun initXUpdate() {
        XUpdate.get()
            .debug(true)
            .isWifiOnly(false)
            .isGet(true)                                                        //默认设置使用get请求检查版本
            .isAutoMode(false)                                                   //默认设置非自动模式，可根据具体使用配置
            .param("versionCode", UpdateUtils.getVersionCode(this))//设置默认公共请求参数
            .param("appKey", packageName)
            .setOnUpdateFailureListener { e -> //设置版本更新出错的监听
                e.printStackTrace()
                if (e.code != 2004) {
                    Toast.makeText(
                        applicationContext,
                        e.toString(),
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            .supportSilentInstall(false)
            .setIUpdateHttpService(OKHttpUpdateHttpService()) //这个必须设置！实现网络请求功能。
            .init(this)
    }
}
