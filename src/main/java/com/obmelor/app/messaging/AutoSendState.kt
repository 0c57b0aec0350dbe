/*
 * One process-wide flag, volatile so that arm() from the sending side is seen by the service's
 * event thread.
 */
package com.obmelor.app.messaging

/**
 * Armed by MessageSender just before it opens WhatsApp for an auto-send; the accessibility service
 * taps "send" only while armed, and disarms once it has.
 */
object AutoSendState {
    @Volatile
    var isArmed = false
        private set

    fun arm() {
        isArmed = true
    }

    fun disarm() {
        isArmed = false
    }
}
