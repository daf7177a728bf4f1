package com.obrador.dahome.enumclass

/**
 * Describe: WebView相关Handler通道 ID
 */
object WebHandler {
    //获取扫描结果
    const val qrCodeScan = 3
    //拍照上传文件
    const val cameraPhoto = 4
    //文件分享
    const val shareFile = 2
}
