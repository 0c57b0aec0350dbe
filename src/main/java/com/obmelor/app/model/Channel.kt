/*
 * Two compile-time string constants naming channels, so they can serve as when branch labels.
 */
package com.obmelor.app.model

object Channel {
    const val SMS = "sms"
    const val WHATSAPP = "whatsapp"
}
