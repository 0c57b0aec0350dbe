/*
 * Holds a token, business name and subscription end; all three are non-null strings, not parsed
 * types.
 */
package com.obmelor.app.model

data class LoginResponse(val token: String, val business_name: String, val subscription_end: String)
