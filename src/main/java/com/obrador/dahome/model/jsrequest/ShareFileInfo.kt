/*
 * Describes one file by name, path and base64 content, defaulting empty.
 */
package com.obrador.dahome.model.jsrequest

class ShareFileInfo {
    var name: String = ""
    var path: String = ""
    var base64: String = ""

}
