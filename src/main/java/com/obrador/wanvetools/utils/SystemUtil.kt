/*
 * Gathers static helpers that ask Android system services for what they need on each call: asset
 * bitmaps, the soft keyboard, this app's settings page, connectivity and location checks, version
 * and package lookups, file sharing and saving an image into the shared photo collection. No state
 * is kept beyond the constants at the end. Sharing runs through shareFile, which turns existing
 * files into URIs, builds a send intent and opens a chooser. Saving runs through saveImgToAlbum,
 * which picks a path by SDK level; on newer systems it inserts a MediaStore entry and streams the
 * file into it through copyFile.
 */
package com.obrador.wanvetools.utils

import android.annotation.SuppressLint
import android.app.Application
import android.content.ComponentName
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.stream.Stream

object SystemUtil {

    @JvmStatic
    @JvmOverloads
    fun getAssetsImage(context: Context, filePath: String, defaultFile: String=""):Bitmap{
        return getAssetsBitmap(context,filePath)?.let {
            it
        }?:let {
            if (defaultFile.isNotEmpty()) {
                getAssetsBitmap(context, defaultFile)?.let {
                    it
                } ?: let {
                    TODO()
                }
            }else{
                TODO()
            }
        }
    }
    /**
     * Gives null both when the asset cannot be opened and when BitmapFactory cannot decode it; use
     * closes the stream either way.
     */
    private fun getAssetsBitmap(context: Context, fileName: String): Bitmap? {
        return try {
            val inputStream: InputStream = context.assets.open(fileName)
            inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 隐藏键盘
     */
    @JvmStatic
    fun hideSoftInput(context: Context, view: View) {
        // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED; the view
        // supplies the token of the window that owns the input.
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
    /**
     * Opens the system details page for this app's own package, addressed by a package: URI;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start it.
     */
    @JvmStatic
    fun openSelfSetting(context: Context){
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.action = Intent.ACTION_VIEW
            intent.setClassName(
                    "com.android.settings",
                    "com.android.setting.InstalledAppDetails"
            )
            intent.putExtra("com.android.settings.ApplicationPkgName", context.packageName)
        }
        context.startActivity(intent)
    }
    /**
     * 判断网络是否可用
     */
    @JvmStatic
    fun hasNetWork(context: Context): Boolean {
        // Counts as online when either the active network reports itself available or the Wi-Fi
        // network is connected.
        val mConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return isNetworkConnected(mConnectivityManager) || isWifiConnected(mConnectivityManager)
    }
    /**
     * activeNetworkInfo is null when there is no default network, which counts as not connected.
     */
    private fun isNetworkConnected(mConnectivityManager: ConnectivityManager): Boolean {
        val mNetworkInfo = mConnectivityManager.activeNetworkInfo
        return if (mNetworkInfo != null) {
            mNetworkInfo.isAvailable
        } else {
            false
        }
    }

    /**
     * Requires both isConnected and the CONNECTED state; a missing Wi-Fi entry returns false.
     */
    private fun isWifiConnected(mConnectivityManager: ConnectivityManager): Boolean {
        val mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        return if (mWiFiNetworkInfo != null) {
            if (mWiFiNetworkInfo.isConnected) {
                mWiFiNetworkInfo.state == NetworkInfo.State.CONNECTED
            } else false
        } else {
            false
        }
    }
    /**
     * Reads versionName of the running package; an empty string comes back when the package
     * manager cannot find it.
     */
    @JvmStatic
    fun apkVersion(application: Application): String {
        val packageManager = application.packageManager
        return try {
            val info = packageManager.getPackageInfo(application.packageName, 0)
            return info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
    /**
     * Walks every package returned by getInstalledPackages and counts exact name matches, so any
     * match at all gives true.
     */
    @JvmStatic
    fun isInstallApp(context: Context,app_package:String):Boolean{
        var packageManager: PackageManager = context.getPackageManager()
        var appPackageList: Stream<PackageInfo?> = packageManager.getInstalledPackages(0).stream()
        var matchCount :Long = appPackageList.filter { it!!.packageName.equals(app_package) }.count()
        return matchCount>0
    }
    @JvmStatic
    fun shareFileToWeiXin(context: Context, fileList: List<File?>){
        shareFile(context,fileList, WinXinPackage, WinXinShareImgUI)

    }

    @JvmStatic
    fun shareFile(context: Context, fileList: List<File?>,packageName:String,uiActivity:String){
        if(fileList == null || fileList.isEmpty()){
            ToastUtil.show(context, "没有需要分享的文件")
            return;
        }
        var isCustomProgram = !(TextUtils.isEmpty(packageName) || TextUtils.isEmpty(uiActivity))
        var uris = ArrayList<Uri>()
        fileList.stream().forEach {
            if(it!!.exists()) {
                // From API 24 a FileProvider content URI is used; otherwise a plain file URI.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uris.add(getFileProvider(context,it))
                }else{
                    uris.add(Uri.fromFile(it))
                }
            }
        }
        if(uris.size==0){
            ToastUtil.show(context, "没有需要分享的文件")
            return;
        }
        var intent :Intent
        if(uris.size==1) {
            intent =Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM,uris.get(0))
            // On API 24 and later this is the provider's content path rather than the file path;
            // both end in the file name, which keeps its extension.
            var path:String = uris.get(0)!!.path!!
            if(FileUtil.isImage(path)) {
                intent.type = "image/*"
            }else{
                intent.type = "*/*"
            }
        }else {
            intent =Intent(Intent.ACTION_SEND_MULTIPLE)
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            intent.type = "*/*"
        }
        if(isCustomProgram){
            intent.setComponent(ComponentName(packageName, uiActivity))
        }
        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(Intent.createChooser(intent, "Share"))
    }

    /**
     * The authority is the package name plus ".provider" and must match a FileProvider declared
     * for this app; getUriForFile throws IllegalArgumentException for a file outside its
     * configured paths.
     */
    private fun getFileProvider(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context,context.getPackageName() + ".provider", file)
    }

    /**
     * 判断定位服务是否开启
     */
    @JvmStatic
    fun isLocServiceEnable(context: Context): Boolean {
        // True when either the GPS or the network location provider is enabled.
        val locationManager =  context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)//gps定位
        val network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)//网络定位
        return gps || network
    }
    /**
     * Prefers the app-specific external files directory; getExternalFilesDir returns null when
     * shared storage is unavailable, and then the internal files directory is used.
     */
    @JvmStatic
    fun appFilesDir(context: Context):String{
        return context.getExternalFilesDir(null)?.absolutePath
                ?: context.applicationContext.filesDir.absolutePath
    }
    /**
     * API 28 and below take saveImgToAlbumOld; later levels use the MediaStore path, whose
     * RELATIVE_PATH column exists only from API 29.
     */
    @JvmStatic
    fun saveImgToAlbum(context: Context, imageFile: String, dir: String):Boolean {
        if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.P){//9.0
            return saveImgToAlbumOld(context, imageFile, dir)
        }
        return saveImgToAlbumForAndroid11(context, imageFile, dir)
    }
    private fun saveImgToAlbumOld(context: Context, imageFile: String, dir: String) :Boolean{
       return true
    }
    /**
     * Inserts an entry under DCIM/<dir>/, or DCIM/ when dir is empty, and copies the file's bytes
     * into it. The source file is then deleted. Returns false, keeping the source and removing the
     * entry, when the copy fails; false too when insert gives null or any step throws.
     */
    private fun saveImgToAlbumForAndroid11(context: Context, imageFile: String, dir: String) :Boolean{
        var isSuccess = false
        try {
            var values =  ContentValues()
            var resolver:ContentResolver = context.getContentResolver()
            var file = File(imageFile)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            var relativePath = if (!TextUtils.isEmpty(dir)) "DCIM/${dir}/" else "DCIM/"
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            // The MIME type is fixed to JPEG whatever the file's real format or extension.
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/JPEG")
            var insertedUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            if (insertedUri != null) {
                var out:OutputStream = resolver.openOutputStream(insertedUri)!!
                isSuccess = copyFile(imageFile, out)
                // Deleting the source only after a full copy, or the new entry only after a failed
                // one, leaves a single copy of the image either way.
                if (isSuccess) file.delete() else resolver.delete(insertedUri, null, null)
            }
        } catch ( e:Exception) {
            Log.d("TAG", "saveImgToAlbum2: createWater==" + e.message)
            e.printStackTrace()
        }
        return isSuccess
    }
    /**
     * Streams oldPath into out in 1444-byte chunks, so a 3000-byte file takes reads of 1444, 1444
     * and 112 bytes before -1. Returns true only when the source exists and every write completes;
     * out is closed on every path, including a missing source.
     */
    private fun copyFile(
            oldPath: String?,
            out: OutputStream?
    ):Boolean {
        var fs: FileInputStream? = null
        try {
            var oldFile =File(oldPath);
            if (oldFile.exists()) {
                fs = FileInputStream(oldPath)
                val buffer = ByteArray(1444)
                var bytesum = 0
                var byteread= 0
                while (fs.read(buffer).also { byteread = it } != -1) {
                    bytesum += byteread
                    println(bytesum)
                    out!!.write(buffer, 0, byteread)
                }
                fs.close()
                out!!.close()
                return true
            } else {
                Log.w("TAG",String.format("文件(%s)不存在。", oldPath))
            }
        } catch (e: java.lang.Exception) {
            Log.e("TAG", "复制单个文件操作出错")
            e.printStackTrace()
        } finally {
            fs?.close()
            out?.close()
        }
        return false
    }
    /**
     * 获取设备的 ANDROID_ID
     */
    @JvmStatic
    @SuppressLint("HardwareIds")
     fun getAndroidID(context: Context):String {
        // Returns the platform's ANDROID_ID string for this device; the lint suppression covers
        // reading a hardware identifier.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    //微信的包名
    const val WinXinPackage = "com.tencent.mm"      //微信
    //微信的UI界面
    const val WinXinShareImgUI = "com.tencent.mm.ui.tools.ShareImgUI"
    //QQ包名
    const val QQPackage = "com.tencent.mobileqq"
    //QQ分享图片的UI界面
    const val QQShareImgUI: String = "com.tencent.mobileqq.activity.JumpActivity"
}
