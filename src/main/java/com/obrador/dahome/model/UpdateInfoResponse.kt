/*
 * Holds one update record's fields as strings, each empty by default; Serializable lets Java
 * serialization write and read instances.
 */
package com.obrador.dahome.model

import java.io.Serializable

class UpdateInfoResponse : Serializable {
    var GUID: String = ""
    var APPName: String = ""
    var APKVersion: String = ""
    var APKUrl: String = ""
    var APP_Memo: String = ""
    var ModifyDATE: String = ""
    var QRCodeUrl: String = ""


    /**
     * Prints all seven fields, each wrapped in single quotes.
     */
    override fun toString(): String {
        return "UpdateInfoResponse(GUID='$GUID', APPName='$APPName', APKVersion='$APKVersion', APKUrl='$APKUrl', APP_Memo='$APP_Memo', ModifyDATE='$ModifyDATE', QRCodeUrl='$QRCodeUrl')"
    }
}
