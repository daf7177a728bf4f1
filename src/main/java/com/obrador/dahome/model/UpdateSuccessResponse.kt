/*
 * Wraps an update query result: a success flag, an optional message and a list of update records.
 */
package com.obrador.dahome.model

import java.io.Serializable
import java.util.ArrayList

class UpdateSuccessResponse : Serializable {
    var IsSuccess: Int = 0
    var Message: String? = null
    var Datas: List<UpdateInfoResponse> = ArrayList()
    override fun toString(): String {
        val sb = StringBuffer("UpdateSuccessResponse{")
        sb.append("IsSuccess=").append(IsSuccess)
        sb.append(", Datas=").append(Datas)
        // A null Message is appended as the text null between the quotes.
        sb.append(", Message='").append(Message).append('\'')
        sb.append('}')
        return sb.toString()
    }
}
