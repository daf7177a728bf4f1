/*
 * Holds a color string and an integer textType, defaulting empty and 0.
 */
package com.obrador.dahome.model.jsrequest

class SystemBarSet( ) {
    var color: String = ""
    var textType: Int = 0
}
