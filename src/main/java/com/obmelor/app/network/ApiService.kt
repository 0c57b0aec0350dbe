/*
 * Declares the backend endpoints as Retrofit suspend functions. Each one returns a Response
 * wrapper, so callers check status codes instead of catching HTTP errors as exceptions.
 * Authenticated calls take the whole Authorization header value for each call, in the "Bearer
 * <token>" form that SessionStore.bearerToken() builds.
 */
package com.obmelor.app.network

import com.obmelor.app.model.AppVersionResponse
import com.obmelor.app.model.ConfigResponse
import com.obmelor.app.model.LogEventRequest
import com.obmelor.app.model.LoginRequest
import com.obmelor.app.model.LoginResponse
import com.obmelor.app.model.SubscriptionStatus
import com.obmelor.app.model.UpdateTemplateRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ApiService {

    /**
     * Login and appVersion send no Authorization header. For paths ending in "/login", the session
     * guard also ignores 401s.
     */
    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @GET("config")
    suspend fun getConfig(
        @Header("Authorization") bearer: String
    ): Response<ConfigResponse>

    @GET("subscription-status")
    suspend fun subscriptionStatus(
        @Header("Authorization") bearer: String
    ): Response<SubscriptionStatus>

    /**
     * Response<Unit> exposes only the status and headers; no model is read from the body.
     */
    @POST("log")
    suspend fun logEvent(
        @Header("Authorization") bearer: String,
        @Body body: LogEventRequest
    ): Response<Unit>

    @GET("app-version")
    suspend fun appVersion(): Response<AppVersionResponse>

    /**
     * Retrofit URL-encodes path values by default, so a trigger such as "end_call" fills its
     * segment as is.
     */
    @PUT("templates/{trigger}/{channel}")
    suspend fun updateTemplate(
        @Header("Authorization") bearer: String,
        @Path("trigger") trigger: String,
        @Path("channel") channel: String,
        @Body body: UpdateTemplateRequest
    ): Response<Unit>
}
