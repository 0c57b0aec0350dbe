/*
 * Carries the call's observed type, number and start time from CallStateTracker.onIdle to the
 * call-log lookup.
 */
package com.obmelor.app.call

data class EndedCall(val type: CallType, val number: String?, val startMs: Long)
