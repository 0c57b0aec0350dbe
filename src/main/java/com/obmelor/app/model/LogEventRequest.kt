/*
 * Pairs an event name with its detail text; both are required, non-null strings with no defaults.
 */
package com.obmelor.app.model

data class LogEventRequest(val event: String, val detail: String)
