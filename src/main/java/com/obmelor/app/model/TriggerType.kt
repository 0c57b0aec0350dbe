/*
 * Five compile-time string constants naming trigger types, so they can serve as when branch
 * labels.
 */
package com.obmelor.app.model

object TriggerType {
    const val INCOMING = "incoming"
    const val OUTGOING = "outgoing"
    const val MISSED = "missed"
    const val DURING_CALL = "during_call"
    const val END_CALL = "end_call"
}
