/*
 * Builds one Retrofit service for a base URL and runs its RxJava requests, subscribing on the I/O
 * scheduler and delivering results on the Android main thread.
 */
package com.obrador.wanvetools.utils.http

import com.evritec.network.base.BaseRetrofitClient
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient

/**
 * One Retrofit service of [serviceClass] at [baseUrl], on the shared client of BaseRetrofitClient.
 */
class RetrofitUtil<Service>(baseUrl: String, serviceClass: Class<Service>) : BaseRetrofitClient() {

    /**
     * Built once when the object is made, and every caller of this RetrofitUtil shares that
     * instance.
     */
    val apiService: Service? = getService(serviceClass, baseUrl)

    // The base client's logging and connect timeout are all this service needs.
    override fun handleBuilder(builder: OkHttpClient.Builder) {}

    /**
     * Makes the request off the main thread and hands its answer to [observer] on the main thread.
     */
    fun <T> execute(observable: Observable<T>, observer: Observer<T>) {
        // Nothing runs until subscribe, so this call is what starts the request.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }
}
