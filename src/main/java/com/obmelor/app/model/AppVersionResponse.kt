/*
 * Holds version fields; every field has a default, so an instance can be built with no arguments.
 */
package com.obmelor.app.model

data class AppVersionResponse(val latest_code: Int = 0, val latest_name: String? = null, val min_code: Int = 0, val download_url: String? = null, val notes: String? = null)
