/*
 * Turns phone-state and outgoing-call broadcasts into a message sent after each call. onReceive
 * drops every broadcast unless the user is logged in, the subscription is active, sending is
 * enabled and no update is required, then passes each state to CallStateTracker, which keeps the
 * call in shared preferences between broadcasts. On IDLE the tracker hands back the ended call,
 * and the receiver decides whether the foreground service stays up. handleCallEnded then polls the
 * call log on the main looper, and dispatch picks a trigger and passes it to MessageSender.
 */
package com.obmelor.app.call

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.util.Log
import com.obmelor.app.messaging.MessageSender
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.DebugLog
import com.obmelor.app.util.UpdateChecker
import com.obmelor.app.worker.SubscriptionCheckWorker

class CallReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val dialed = intent.action == Intent.ACTION_NEW_OUTGOING_CALL
        if (intent.action != TelephonyManager.ACTION_PHONE_STATE_CHANGED && !dialed) return
        // Outgoing-call broadcasts get the synthetic DIALED state; a phone-state broadcast without
        // a state extra is ignored.
        val state = (if (dialed) STATE_DIALED else intent.getStringExtra(TelephonyManager.EXTRA_STATE)) ?: return
        // May be null or blank; the tracker keeps the number only when it is non-blank.
        val rawNumber = intent.getStringExtra(if (dialed) Intent.EXTRA_PHONE_NUMBER else TelephonyManager.EXTRA_INCOMING_NUMBER)

        val session = SessionStore(context)
        if (!session.isLoggedIn || !session.subscriptionActive || !session.serviceEnabled ||
            UpdateChecker.isUpdateRequired(context)
        ) {
            DebugLog.add(
                context,
                "מצב שיחה $state - מתעלם (לא מחובר / מנוי לא פעיל / שליחה כבויה / נדרש עדכון)",
            )
            return
        }

        // Re-check the subscription on ringing / off-hook when the last server check is older
        // than a minute.
        val staleSession = System.currentTimeMillis() - session.lastServerCheck > 60_000L
        // For example, a last server check 90 s ago counts as stale, so RINGING or OFFHOOK
        // schedules one check, while DIALED and IDLE never do.
        if (staleSession &&
            (state == TelephonyManager.EXTRA_STATE_RINGING ||
                state == TelephonyManager.EXTRA_STATE_OFFHOOK)
        ) {
            SubscriptionCheckWorker.runOnce(context)
        }

        try {
            when (state) {
                // Only stores the number and start time; the call counts as outgoing once OFFHOOK
                // follows without a prior RINGING.
                STATE_DIALED -> CallStateTracker.onOutgoingDialed(context, rawNumber)
                TelephonyManager.EXTRA_STATE_RINGING -> {
                    DebugLog.add(
                        context,
                        "שיחה נכנסת מצלצלת, מספר: ${DebugLog.mask(rawNumber)}",
                    )
                    CallStateTracker.onRinging(context, rawNumber)
                }
                TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                    DebugLog.add(context, "שיחה פעילה (נענתה / החיוג התחיל)")
                    CallStateTracker.onOffhook(context)
                    CallForegroundService.startActive(context)
                }
                TelephonyManager.EXTRA_STATE_IDLE -> {
                    // Null when neither RINGING nor OFFHOOK was recorded, for example a dial that
                    // never connected; no message is sent then.
                    val ended = CallStateTracker.onIdle(context)
                    if (ended == null) {
                        DebugLog.add(context, "הטלפון במצב מנוחה (לא הייתה שיחה במעקב)")
                        return
                    }
                    DebugLog.add(
                        context,
                        "שיחה הסתיימה: סוג=${ended.type}, מספר ידוע=${DebugLog.mask(ended.number)}",
                    )
                    // Remember the ended call's number and clear the previous trigger.
                    if (!ended.number.isNullOrBlank()) {
                        CallStateTracker.setLastCall(context, ended.number)
                    }
                    CallStateTracker.clearLastTrigger(context)
                    // A missed call keeps a post-call notification only when WhatsApp is not
                    // opened automatically and a WhatsApp template exists; otherwise the
                    // notification is removed.
                    if (ended.type == CallType.MISSED) {
                        val sender = MessageSender(context.applicationContext)
                        // For example, auto-open off with a template present keeps the post-call
                        // notification, and auto-open on removes it.
                        if (!sender.opensWhatsAppAutomatically("missed") &&
                            sender.hasWhatsAppTemplateFor("missed")
                        ) {
                            CallForegroundService.startAfterCall(context)
                        } else {
                            CallForegroundService.stop(context)
                        }
                    } else {
                        CallForegroundService.startAfterCall(context)
                    }
                    // Runs after the service decision, so the lookup below does not delay the
                    // notification change.
                    handleCallEnded(context, ended)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "שגיאה בטיפול באירוע שיחה", e)
        }
    }

    /**
     * Looks up the call log entry for the ended call, re-checking a few times with growing delays,
     * then dispatches the message. Without an entry the type observed during the call is used.
     */
    private fun handleCallEnded(context: Context, ended: EndedCall) {
        val appContext = context.applicationContext
        // goAsync() keeps the receiver alive while the delayed checks run.
        val pending = goAsync()
        val main = Handler(Looper.getMainLooper())
        // The first lookup runs 1 s after IDLE, and retries follow 1.5 s and 2 s later, so there
        // are at most three lookups over about 4.5 s.
        val delays = longArrayOf(1000L, 1500L, 2000L)
        var attempt = 0
        val check = object : Runnable {
            override fun run() {
                try {
                    val entry = CallLogReader.findEntryFor(appContext, ended.startMs)
                    // Counted after the lookup: attempts 1 and 2 may reschedule, and the third
                    // always proceeds, with or without an entry.
                    attempt++
                    if (entry == null && attempt < delays.size) {
                        // Not recorded yet; wait a little longer and re-check.
                        main.postDelayed(this, delays[attempt])
                        return
                    }
                    DebugLog.add(
                        appContext,
                        if (entry != null) {
                            "נמצאה רשומה ביומן השיחות: ${entry.type}, מספר ${DebugLog.mask(entry.number)}"
                        } else {
                            "לא נמצאה רשומה ביומן השיחות - משתמש במספר שזוהה בזמן השיחה"
                        },
                    )
                    dispatch(appContext, ended, entry)
                } catch (e: Exception) {
                    Log.e(TAG, "שגיאה בעיבוד סיום שיחה", e)
                }
                // Reached after dispatch or an error, but not on a retry, because the receiver
                // must stay alive until the last check.
                pending.finish()
            }
        }
        main.postDelayed(check, delays[0])
    }

    private fun dispatch(
        context: Context,
        ended: EndedCall,
        entry: CallLogReader.CallEntry?,
    ) {
        // A blank call-log number falls back to the number seen during the call.
        val number = entry?.number?.takeIf { it.isNotBlank() } ?: ended.number

        // A missed call keeps the "missed" trigger whatever direction the call log reports.
        val trigger = if (ended.type == CallType.MISSED) {
            "missed"
        } else {
            // Prefer the call-log direction; fall back to the observed type.
            when {
                // For example, an observed INCOMING call logged as OUTGOING becomes "outgoing";
                // with no entry and no OUTGOING type, the result is "incoming".
                entry?.type == CallLogReader.CallDirection.INCOMING -> "incoming"
                entry?.type == CallLogReader.CallDirection.OUTGOING ||
                    ended.type == CallType.OUTGOING -> "outgoing"
                else -> "incoming"
            }
        }

        // Remember the last call's number.
        if (!number.isNullOrBlank()) CallStateTracker.setLastCall(context, number)

        val sender = MessageSender(context)
        // When an "end_call" template exists, every trigger except "missed" is replaced by
        // "end_call".
        val finalTrigger = if (trigger == "missed" || !sender.hasTemplateFor("end_call")) {
            trigger
        } else {
            "end_call"
        }
        // Stored before sending, so CallStateTracker.lastTrigger returns it for its ten-minute
        // recency window even if the send fails.
        CallStateTracker.setLastTrigger(context, finalTrigger)
        DebugLog.add(context, "מפעיל שליחה: טריגר=$finalTrigger, מספר=${DebugLog.mask(number)}")
        val result = sender.handleCallEvent(finalTrigger, number)
        DebugLog.add(context, "תוצאת שליחה: $result")
    }

    companion object {
        private const val TAG = "CallReceiver"
        // NEW_OUTGOING_CALL carries no phone state; the dialled number goes to the tracker.
        private const val STATE_DIALED = "DIALED"
    }
}
