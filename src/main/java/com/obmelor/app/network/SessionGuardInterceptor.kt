package com.obmelor.app.network

import com.obmelor.app.SendStringApp
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Inspects every response for a 401 and forces a local logout when the server
 * reports the session is no longer valid — either because the session was
 * replaced ("session_replaced"), or because the token is missing, invalid or
 * expired ("no_token", "invalid_token", "expired_token", "invalid_signature").
 *
 * The /login endpoint is excluded — a 401 there just means wrong credentials.
 */
class SessionGuardInterceptor : Interceptor {

    /**
     * The response is returned unchanged in every case; a logout here does not cancel or alter the
     * caller's result.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        // Any path ending in "/login" is skipped, e.g. ".../callcard/v1/login".
        if (response.code == 401 && !chain.request().url.encodedPath.endsWith("/login")) {
            val app = SendStringApp.instance
            // Without an app instance a 401 passes through with no logout.
            if (app != null) {
                // peekBody copies at most 2048 bytes without consuming the body, so the caller can
                // still read it; markers past that limit or a read failure leave the session
                // intact.
                val peek = try { response.peekBody(2048).string() } catch (e: Exception) { "" }

                // Checked first, so a body carrying both kinds of marker logs out as "replaced".
                if (peek.contains("session_replaced")) {
                    // Another login invalidated this session — hard logout.
                    SessionStore(app).forceLogout("replaced")
                } else if (
                    peek.contains("invalid_token") ||
                    peek.contains("expired_token") ||
                    peek.contains("invalid_signature") ||
                    peek.contains("no_token")
                ) {
                    // Missing, bad or expired token — logout with an "expired" reason.
                    SessionStore(app).forceLogout("expired")
                }
                // Anything else leaves the session intact.
            }
        }

        return response
    }
}
