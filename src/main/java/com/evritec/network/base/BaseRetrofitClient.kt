/*
 * Hands out Retrofit service proxies that all share one OkHttpClient, which is created lazily with
 * basic HTTP logging and a 5-second connect timeout. Subclasses adjust that client once through
 * handleBuilder before it is built. Every getService call builds a new Retrofit instance that
 * converts bodies with Gson and adapts calls to RxJava2 types.
 */
package com.evritec.network.base

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {

    companion object CLIENT {
        /*超时时间*/
        private const val TIME_OUT = 5
    }

    /**
     * Built on first access, which is the first getService call, so handleBuilder runs once, after
     * the logging interceptor and timeout are set. A subclass can therefore add to those settings
     * or override them.
     */
    private val client: OkHttpClient by lazy {
        val okBuilder = OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        handleBuilder(okBuilder)
        okBuilder.build()
    }

    /**
     * A fresh Retrofit is built per call around the shared client. Retrofit rejects a baseUrl
     * whose path does not end in "/".
     */
    open fun <Service> getService(serviceClass: Class<Service>, baseUrl: String): Service {
        val retrofit =
            Retrofit.Builder().client(client).addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build()
        return retrofit.create(serviceClass)
    }

    /**
     * 日志拦截器
     */
    private val httpLoggingInterceptor: HttpLoggingInterceptor
        get() {
            // The getter creates a new interceptor on every read, but the lazy client reads it
            // only once.
            val httpLoggingInterceptor = HttpLoggingInterceptor()
            httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC
            return httpLoggingInterceptor
        }

    /**
     * 需要处理的事件
     */
    abstract fun handleBuilder(builder: OkHttpClient.Builder)

}
