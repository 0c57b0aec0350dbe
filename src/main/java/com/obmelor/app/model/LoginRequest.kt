/*
 * Carries username, password, device id and device name; all four are required, non-null strings.
 */
package com.obmelor.app.model

data class LoginRequest(val username: String, val password: String, val device_id: String, val device_name: String)
