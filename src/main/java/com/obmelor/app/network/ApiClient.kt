/*
 * Builds the one ApiService the app uses for network calls. The OkHttp client runs the session
 * guard before the logging interceptor, and Retrofit binds that client to a base URL with Gson
 * conversion.
 */
package com.obmelor.app.network

import com.obmelor.app.BuildConfig
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Lazy singleton — builds the Retrofit instance on first use.
 */
object ApiClient {

    /**
     * Kotlin's default lazy mode is synchronized, so concurrent first accesses still build only
     * one client and one Retrofit.
     */
    val service: ApiService by lazy {
        val log = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }

        val http = OkHttpClient.Builder()
            .addInterceptor(SessionGuardInterceptor()) // inspects 401s — logs out on session_replaced/revoked
            .addInterceptor(log)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()

        // A JVM system property "api.base.url", when present, takes precedence over the build-time
        // base URL.
        Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url") ?: BuildConfig.API_BASE_URL)
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
