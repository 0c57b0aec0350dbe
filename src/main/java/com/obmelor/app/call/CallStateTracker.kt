package com.obmelor.app.call

import android.content.Context
import android.content.SharedPreferences

/**
 * Tracks the lifecycle of a single phone call using values delivered by
 * `PHONE_STATE` broadcasts.
 *
 * Android does NOT deliver a dedicated "missed call" / "incoming" / "outgoing"
 * broadcast. We reconstruct the call by correlating:
 *  - `RINGING` with the incoming number  -> an incoming call started ringing,
 *  - `OFFHOOK`                            -> the call was answered (after RINGING) OR an outgoing
 *                                            call started (no RINGING before it),
 *  - `IDLE`                               -> the call ended.
 *
 * A call is MISSED when it was ringing but never answered. The number is captured from `RINGING`
 * and from a dialed outgoing call.
 */
object CallStateTracker {

    /**
     * All call state lives in one private preferences file read fresh on each call, so it carries
     * over between receiver instances.
     */
    private fun prefs(c: Context) =
        c.applicationContext.getSharedPreferences("sendstring_call_state", Context.MODE_PRIVATE)

    /** Incoming call started ringing. */
    fun onRinging(c: Context, number: String?) {
        val p = prefs(c)
        // With the 120,000 ms window, a second RINGING 90 s after the first keeps that call; one
        // 130 s later starts a new call.
        val now = System.currentTimeMillis()

        // A RINGING repeated while an incoming call is already tracked and started within the
        // duplicate window keeps the original start time and number.
        val duplicate = p.getBoolean(KEY_RINGING, false) &&
            now - p.getLong(KEY_CALL_START, 0L) <= DUPLICATE_RING_WINDOW_MS

        // The type is reset to INCOMING even for a duplicate.
        val e = p.edit().putBoolean(KEY_RINGING, true)
            .putString(KEY_CALL_TYPE, CallType.INCOMING.name)
        if (!duplicate) {
            // A new incoming call: reset the number and the start time.
            e.remove(KEY_CALL_NUMBER).putLong(KEY_CALL_START, now)
        }
        // A non-blank number always replaces the stored one; a blank one keeps what a duplicate
        // RINGING had.
        if (!number.isNullOrBlank()) e.putString(KEY_CALL_NUMBER, number)
        e.apply()
    }

    /** Call active: either answered, or an outgoing call that started dialing. */
    fun onOffhook(c: Context) {
        val p = prefs(c)
        val wasRinging = p.getBoolean(KEY_RINGING, false)
        val e = p.edit().putBoolean(KEY_RINGING, false)
        // After RINGING, or with a type already set, the type is left alone, so an answered call
        // stays INCOMING.
        if (!wasRinging && p.getString(KEY_CALL_TYPE, null) == null) {
            // OFFHOOK without a prior RINGING => outgoing call.
            e.putString(KEY_CALL_TYPE, CallType.OUTGOING.name)
            // Keeps a start time already stored by onOutgoingDialed.
            if (p.getLong(KEY_CALL_START, 0L) == 0L) {
                e.putLong(KEY_CALL_START, System.currentTimeMillis())
            }
        }
        e.apply()
    }

    /** User dialed an outgoing number. */
    fun onOutgoingDialed(c: Context, number: String?) {
        if (number.isNullOrBlank()) return
        val p = prefs(c)
        // Sets only number and start time; the call becomes OUTGOING only when an OFFHOOK follows.
        val e = p.edit().putString(KEY_CALL_NUMBER, number)
        if (p.getLong(KEY_CALL_START, 0L) == 0L) {
            e.putLong(KEY_CALL_START, System.currentTimeMillis())
        }
        e.apply()
    }

    /** Call ended. Returns the observed call, or null if no active call was being tracked. */
    fun onIdle(c: Context): EndedCall? {
        val p = prefs(c)
        val wasRinging = p.getBoolean(KEY_RINGING, false)
        val typeName = p.getString(KEY_CALL_TYPE, null)
        // A dialled number and start time whose call never reached OFFHOOK are cleared, so a later
        // call does not take them over.
        if (!wasRinging && typeName == null) {
            p.edit().remove(KEY_CALL_NUMBER).remove(KEY_CALL_START).apply()
            return null
        }

        val type = when {
            // Still ringing at IDLE means OFFHOOK never came, so the call was not answered.
            wasRinging -> CallType.MISSED
            typeName == CallType.OUTGOING.name -> CallType.OUTGOING
            else -> CallType.INCOMING
        }
        val ended = EndedCall(
            type = type,
            number = p.getString(KEY_CALL_NUMBER, null),
            startMs = p.getLong(KEY_CALL_START, 0L),
        )
        // Only the per-call keys are cleared; the last-call number and trigger persist for their
        // own window.
        p.edit()
            .remove(KEY_RINGING)
            .remove(KEY_CALL_TYPE)
            .remove(KEY_CALL_NUMBER)
            .remove(KEY_CALL_START)
            .apply()
        return ended
    }

    /** The number of the call currently being tracked, if any. */
    fun currentNumber(c: Context): String? =
        prefs(c).getString(KEY_CALL_NUMBER, null)

    /** Remember the last completed call's number. */
    fun setLastCall(c: Context, number: String?) {
        // A null number removes the stored last number while still refreshing its time.
        prefs(c).edit()
            .putString(KEY_LAST_NUMBER, number)
            .putLong(KEY_LAST_TIME, System.currentTimeMillis())
            .apply()
    }

    /** Remember the trigger used for the last call's message. */
    fun setLastTrigger(c: Context, trigger: String) {
        prefs(c).edit()
            .putString(KEY_LAST_TRIGGER, trigger)
            .putLong(KEY_LAST_TRIGGER_TIME, System.currentTimeMillis())
            .apply()
    }

    /** Forget the last trigger. */
    fun clearLastTrigger(c: Context) {
        // The time stays, but lastTrigger returns null because the key is gone.
        prefs(c).edit().remove(KEY_LAST_TRIGGER).apply()
    }

    /** The trigger for a recent call, or null if none or expired. */
    fun lastTrigger(c: Context): String? {
        val p = prefs(c)
        // RECENT_WINDOW_MS is 600,000 ms; a missing time reads as 0, so a never-set value is never
        // recent.
        if (System.currentTimeMillis() - p.getLong(KEY_LAST_TRIGGER_TIME, 0L) < RECENT_WINDOW_MS) {
            return p.getString(KEY_LAST_TRIGGER, null)
        }
        return null
    }

    /** The last completed call's number, if it happened within the recency window. */
    fun lastCallNumber(c: Context): String? {
        val p = prefs(c)
        if (System.currentTimeMillis() - p.getLong(KEY_LAST_TIME, 0L) < RECENT_WINDOW_MS) {
            return p.getString(KEY_LAST_NUMBER, null)
        }
        return null
    }

    private const val KEY_RINGING = "ringing"
    private const val KEY_CALL_TYPE = "type"
    private const val KEY_CALL_NUMBER = "number"
    private const val KEY_CALL_START = "call_start"
    private const val KEY_LAST_NUMBER = "last_number"
    private const val KEY_LAST_TIME = "last_time"
    private const val KEY_LAST_TRIGGER = "last_trigger"
    private const val KEY_LAST_TRIGGER_TIME = "last_trigger_time"

    // How long the last call's number and trigger are remembered.
    private const val RECENT_WINDOW_MS = 10 * 60 * 1000L

    /**
     * A RINGING event within this window after a RINGING we already accepted is treated as
     * a duplicate (see [onRinging]).
     */
    private const val DUPLICATE_RING_WINDOW_MS = 2 * 60 * 1000L
}
