/*
 * Carries one backCall string, empty by default; data class generates equals and copy.
 */
package com.obrador.dahome.model.qrcode

data class QRCodeRequest(
    var backCall: String = ""
)
