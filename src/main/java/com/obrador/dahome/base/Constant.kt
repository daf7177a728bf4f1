package com.obrador.dahome.base

/**
 * Each value is the same text as its name. Renaming a constant leaves the key unchanged, but
 * editing the string changes it.
 */
object Constant {
    const val address = "address"
    const val weather = "weather"
}
