/*
 * Holds app strings and file descriptions, both lists starting empty.
 */
package com.obrador.dahome.model.jsrequest

class ShareFileRequest {

    var app: List<String> = emptyList()
    var filePath: List<ShareFileInfo> = emptyList()

}
