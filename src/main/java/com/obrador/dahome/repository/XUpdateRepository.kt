/*
 * Fetches update info for a GUID and hands the result to a callback. It builds the call from
 * RetrofitUtil's service and passes it with an RxJava observer to execute. A parsed response goes
 * to the callback unchanged. An error becomes a new response with IsSuccess 0 and the error
 * message. So both the success and error paths give the caller a response object instead of an
 * exception.
 */
package com.obrador.dahome.repository

import android.util.Log
import com.obrador.dahome.api.IXUpdateService
import com.obrador.dahome.model.UpdateSuccessResponse
import com.obrador.wanvetools.utils.http.RetrofitUtil
import io.reactivex.observers.DisposableObserver

class XUpdateRepository {
    var retrofitUtil: RetrofitUtil<IXUpdateService> =
        RetrofitUtil("https://app-updates.example/AppIssue_Project/", IXUpdateService::class.java)
    fun getObradorUpdateInfo(guid: String, callback: (UpdateSuccessResponse) -> Unit) {
        Log.d("TAG", "onChanged xUpdateLiveData: $guid")
        // The double-bang operator throws if apiService is null, before any request is made.
        val updateInfoCall = retrofitUtil.apiService!!.getObradorUpdate(guid)
        retrofitUtil.execute(updateInfoCall, object : DisposableObserver<UpdateSuccessResponse>() {
            override fun onNext(updateSuccessResponse: UpdateSuccessResponse) {
                callback(updateSuccessResponse)
            }

            // Report the failure to the caller as an unsuccessful response
            override fun onError(throwable: Throwable) {
                val updateSuccessResponse = UpdateSuccessResponse()
                updateSuccessResponse.Message = throwable.message
                updateSuccessResponse.IsSuccess = 0
                callback(updateSuccessResponse)
            }

            override fun onComplete() {}
        })
    }
}
