/*
 * Builds and caches one HttpApi backed by Retrofit, using Gson conversion, RxJava2 call adapters
 * and one shared OkHttp client. create builds Retrofit and the API lazily under the class lock,
 * then returns the cached API on later calls. cleanApi drops the Retrofit so that the next create
 * rebuilds it.
 */
package com.solrarix.mall.liquor.http

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpFactory {
    companion object {
        private var httpApi: HttpApi? = null
        private var retrofit: Retrofit? = null
        /**
         * OkHttp runs application interceptors in the order they are added, so HttpInterceptor
         * sees each request before LoggingInterceptor; connect, read and write each time out after
         * 20 seconds.
         */
        @JvmField val client: OkHttpClient = OkHttpClient.Builder()
                .addInterceptor(HttpInterceptor())
                .addInterceptor(LoggingInterceptor())
                .readTimeout(20L, TimeUnit.SECONDS)
                .connectTimeout(20L, TimeUnit.SECONDS)
                .writeTimeout(20L, TimeUnit.SECONDS)
                .build()

        fun create(): HttpApi? {
            synchronized(HttpFactory::class.java, {
                if (retrofit == null) {
                    retrofit = Retrofit.Builder()
                            .baseUrl(baseUrl())
                            .addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .client(client)
                            .build()
                    httpApi = retrofit?.create(HttpApi::class.java)
                }
                return httpApi
            })
        }

        /** The fixed address, unless the system property mall.api.url names another. */
        @JvmStatic fun baseUrl(): String = System.getProperty("mall.api.url", "http://203.0.113.54:8080/")

        /**
         * baseUrl is read only when Retrofit is built, so a changed mall.api.url takes effect only
         * after this call and a later create.
         */
        fun cleanApi() {
            synchronized(HttpFactory::class.java) {
                retrofit = null
            }
        }
    }
}
