/*
 * Holds screen state as LiveData, so observers receive the loading-dialog text, error and toast
 * messages, key code, system-bar settings, location flag and UI-hiding flag whenever they change;
 * the plain fields at the end hold values without notifying anyone.
 */
package com.obrador.dahome.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obrador.dahome.model.jsrequest.SystemBarSet

class MainViewModel:ViewModel() {
    var loadDialogMsg: MutableLiveData<String>  = MutableLiveData("")
    var errorMsg: MutableLiveData<String>  = MutableLiveData("")
    var toastMsg: MutableLiveData<String>  = MutableLiveData("")
    var keyCode: MutableLiveData<Int>  = MutableLiveData(0)
    /**
     * Starts as null, so observers must handle a null value until a real setting is posted.
     */
    var systemBar: MutableLiveData<SystemBarSet>  = MutableLiveData<SystemBarSet>(null)
    var hasLocationRight: MutableLiveData<Boolean> = MutableLiveData(true)
    var hideSystemUI: MutableLiveData<Boolean>  = MutableLiveData(false)
    var filePath:String = ""
    var controlHeight:Int = 0
    var cameraType:Int = 0
}
