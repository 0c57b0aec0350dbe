/*
 * Runs a foreground service that puts a draggable overlay button on screen during a phone call or
 * just after one. Tapping the button sends a message through MessageSender, using a trigger and
 * number chosen by the current mode. Everything runs on one main-looper handler, which holds two
 * timers. The watchdog polls the call state every 2 seconds while the mode is active, and switches
 * to after-call mode after two idle readings in a row. autoStop then ends the service after 60
 * seconds. The mode, the idle counter and the overlay view are shared between these callbacks, and
 * each start intent resets them.
 */
package com.obmelor.app.call

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.obmelor.app.R
import com.obmelor.app.messaging.MessageSender
import com.obmelor.app.messaging.SendResult
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.DebugLog

/**
 * שירות foreground שמציג את ה"כפתור הצף".
 *
 * מצבים (extra "mode"):
 * - "active"      : בזמן שיחה. בודק את מצב הטלפון; אחרי שתי בדיקות רצופות במצב מנוחה
 *                   עובר למצב אחרי שיחה.
 * - "after_call"  : מציג את הכפתור 60 שניות ואז נסגר.
 */
class CallForegroundService : Service() {

    /**
     * Set in showFloatingButton. The drag handler and removeFloatingButton use it to move and
     * detach the overlay.
     */
    private var windowManager: WindowManager? = null
    /**
     * A non-null value means the overlay is attached. It stops showFloatingButton from adding a
     * second view, and only removeFloatingButton clears it.
     */
    private var floatingView: View? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Decides whether the watchdog keeps polling and which trigger a tap sends. Each start intent
     * overwrites it, and the watchdog may switch it to after-call.
     */
    private var mode: String = MODE_ACTIVE
    /**
     * Counts consecutive idle readings. Readings of idle, idle give 2, while idle, off-hook, idle
     * gives 1.
     */
    private var idleChecks = 0

    // עוצר את השירות בסוף חלון אחרי-השיחה.
    private val autoStop = Runnable {
        stopSelf()
    }

    // בדיקה כל 2 שניות; שתי בדיקות רצופות במצב מנוחה נחשבות לניתוק,
    // ואז עוברים למצב אחרי-שיחה ומציגים את הכפתור דקה נוספת.
    private val watchdog = object : Runnable {
        override fun run() {
            // A watchdog that was already posted when the mode changed returns here without
            // reposting, so polling ends.
            if (mode != MODE_ACTIVE) return
            idleChecks = if (isPhoneIdle()) idleChecks + 1 else 0
            if (idleChecks >= 2) {
                DebugLog.add(
                    applicationContext,
                    "הכפתור הצף: הטלפון במצב מנוחה אך לא התקבל ניתוק - עובר למצב אחרי שיחה"
                )
                mode = MODE_AFTER_CALL
                // The pending stop is removed first so only one stop is ever queued. The 60-second
                // window counts from the switch, and the watchdog does not repost in this branch.
                handler.removeCallbacks(autoStop)
                handler.postDelayed(autoStop, AFTER_CALL_WINDOW_MS)
            } else {
                handler.postDelayed(this, 2000)
            }
        }
    }

    /**
     * Any exception, such as a missing phone-state permission, reads as not idle. The watchdog
     * then never counts toward the switch.
     */
    private fun isPhoneIdle(): Boolean = try {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        @Suppress("DEPRECATION")
        tm.callState == TelephonyManager.CALL_STATE_IDLE
    } catch (_: Exception) {
        false
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // This must run soon after startForegroundService. If it fails, the service stops
            // before any timer or overlay is set up.
            startForeground(NOTIFICATION_ID, buildNotification())
        } catch (e: Exception) {
            Log.e(TAG, "לא ניתן להפעיל שירות foreground", e)
            stopSelf()
            return START_NOT_STICKY
        }
        // A null intent or a missing extra falls back to active mode.
        mode = intent?.getStringExtra(EXTRA_MODE) ?: MODE_ACTIVE
        // Clearing both timers on every start means repeated starts reset the schedule instead of
        // stacking callbacks.
        handler.removeCallbacks(autoStop)
        handler.removeCallbacks(watchdog)
        idleChecks = 0
        if (mode == MODE_AFTER_CALL) {
            // אחרי שיחה: מציגים 60 שניות בלבד, אין צורך ב-watchdog.
            handler.postDelayed(autoStop, AFTER_CALL_WINDOW_MS)
        } else {
            // בזמן שיחה: בדיקת מצב הטלפון, הראשונה אחרי 3 שניות ואז כל 2 שניות.
            handler.postDelayed(watchdog, 3000)
        }
        DebugLog.add(applicationContext, "הכפתור הצף מוצג (מצב: $mode)")

        // An overlay failure is only logged. The service stays in the foreground and its timers
        // still run.
        try {
            showFloatingButton()
        } catch (e: Exception) {
            Log.e(TAG, "לא ניתן להציג את הכפתור הצף", e)
        }
        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }

    /**
     * Cancelling the timers keeps stopSelf or the watchdog from firing on a destroyed service.
     */
    override fun onDestroy() {
        handler.removeCallbacks(autoStop)
        handler.removeCallbacks(watchdog)
        removeFloatingButton()
        super.onDestroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showFloatingButton() {
        // Without the overlay permission nothing is shown, but the service keeps running until a
        // timer or stop() ends it. A second start command reuses the view that is already
        // attached.
        if (!Settings.canDrawOverlays(this) || floatingView != null) return
        val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager = wm

        val view = LayoutInflater.from(this).inflate(R.layout.floating_button, null)
        floatingView = view

        // The window is not focusable, so keys and input go to the app beneath it. It starts at
        // the top-left corner, 300 pixels down.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START
            x = 0
            y = 300
        }

        // מיקום החלון והמגע בתחילת הנגיעה; תזוזה של יותר מ-15 פיקסלים נחשבת גרירה ולא לחיצה.
        var initialX = 0
        var initialY = 0
        var initialTouchX = 0f
        var initialTouchY = 0f

        view.findViewById<View>(R.id.floatingSendButton).setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    initialX = params.x
                    initialY = params.y
                    initialTouchX = event.rawX
                    initialTouchY = event.rawY
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // With params.x at 0 and a touch down at rawX 100, moving to rawX 140 sets
                    // params.x to 40.
                    params.x = initialX + (event.rawX - initialTouchX).toInt()
                    params.y = initialY + (event.rawY - initialTouchY).toInt()
                    windowManager?.updateViewLayout(floatingView, params)
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // A release with dx 10 and dy 20 counts as a drag, so nothing is sent. Both
                    // distances must be 15 or less for a tap.
                    val dx = Math.abs(event.rawX - initialTouchX)
                    val dy = Math.abs(event.rawY - initialTouchY)
                    if (dx > 15 || dy > 15) {
                        // היה גרירה - לא לחיצה.
                    } else {
                        v.performClick()
                        onFloatingButtonClicked()
                    }
                    // The release is consumed whether it was a drag or a tap.
                    true
                }
                else -> false
            }
        }

        // When onDestroy calls removeFloatingButton again afterwards, floatingView is already
        // null, so it removes nothing twice.
        view.findViewById<View>(R.id.floatingCloseButton).setOnClickListener {
            DebugLog.add(applicationContext, "הכפתור הצף נסגר ידנית")
            removeFloatingButton()
            stopSelf()
        }

        windowManager?.addView(view, params)
    }

    private fun onFloatingButtonClicked() {
        val ctx = applicationContext
        val session = SessionStore(ctx)
        // When the session is gone, nothing is sent and the service ends.
        if (!session.isLoggedIn) {
            Toast.makeText(this, R.string.error_session_replaced, Toast.LENGTH_LONG).show()
            removeFloatingButton()
            stopSelf()
            return
        }
        val sender = MessageSender(ctx)
        // Active mode always sends during_call with the number of the call in progress.
        val (trigger, number) = if (mode == MODE_ACTIVE) {
            "during_call" to CallStateTracker.currentNumber(ctx)
        } else {
            // אחרי שיחה: הטריגר האחרון אם יש לו תבנית, אחרת end_call אם יש לו תבנית,
            // ואחרת during_call.
            val last = CallStateTracker.lastTrigger(ctx)
            // If the last trigger has no template but end_call has one, end_call is used. If
            // neither has a template, during_call is used.
            val trigger = if (last != null && sender.hasTemplateFor(last)) last
                else if (sender.hasTemplateFor("end_call")) "end_call"
                else "during_call"
            // When no last-call number is stored, the current number is used.
            val number = CallStateTracker.lastCallNumber(ctx) ?: CallStateTracker.currentNumber(ctx)
            trigger to number
        }
        val result = try {
            // Any exception is turned into ERROR, so a toast is still shown and the button stays.
            sender.handleCallEvent(trigger, number, true)
        } catch (e: Exception) {
            Log.e(TAG, "שגיאה בשליחה מהכפתור הצף", e)
            SendResult.ERROR
        }
        DebugLog.add(
            ctx,
            "לחיצה על הכפתור הצף: טריגר=$trigger, מספר=${DebugLog.mask(number)}, תוצאה=$result"
        )
        // Any result not listed, ERROR included, shows the generic error toast.
        val resId = when (result) {
            SendResult.PREPARED -> R.string.toast_prepared
            SendResult.AUTO_SENT -> R.string.toast_auto_sent
            SendResult.SMS_SENT -> R.string.toast_sms_sent
            SendResult.NO_NUMBER -> R.string.toast_no_number
            SendResult.NO_TEMPLATE -> R.string.toast_no_template
            SendResult.DISABLED -> R.string.toast_disabled
            SendResult.NO_CONFIG -> R.string.toast_no_config
            else -> R.string.toast_error
        }
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show()
        // אם נשלח/הוכן - אין טעם להמשיך להציג.
        if (result == SendResult.PREPARED || result == SendResult.AUTO_SENT || result == SendResult.SMS_SENT) {
            removeFloatingButton()
            stopSelf()
        }
    }

    /**
     * A failed removeView is ignored. floatingView is still cleared so a later show can attach a
     * new view.
     */
    private fun removeFloatingButton() {
        val view = floatingView
        if (view != null) {
            try {
                windowManager?.removeView(view)
            } catch (_: Exception) {
                // מתעלמים משגיאה בהסרת התצוגה.
            }
        }
        floatingView = null
    }

    private fun buildNotification(): Notification {
        // The channel is created again on every start with the same id.
        val channelId = "sendstring_active_call"
        val channel = NotificationChannel(
            channelId,
            getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_LOW
        )
        getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        return NotificationCompat.Builder(this, channelId)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.floating_button_active_notice))
            .setSmallIcon(android.R.drawable.sym_call_outgoing)
            .setOngoing(true)
            .build()
    }

    companion object {
        private const val TAG = "CallForegroundService"
        /**
         * The same id is used on each start, so the service keeps one notification.
         */
        private const val NOTIFICATION_ID = 5501
        private const val EXTRA_MODE = "mode"
        private const val MODE_ACTIVE = "active"
        private const val MODE_AFTER_CALL = "after_call"

        /**
         * The after-call display window of 60 seconds, used by both timers.
         */
        private const val AFTER_CALL_WINDOW_MS = 60_000L

        /** מפעיל את השירות במצב שיחה פעילה. */
        fun startActive(context: Context) = launch(context, MODE_ACTIVE)

        /** מפעיל את השירות במצב אחרי שיחה. */
        fun startAfterCall(context: Context) = launch(context, MODE_AFTER_CALL)

        /**
         * Start failures are logged and not thrown, so callers in call-state handling are not
         * interrupted.
         */
        private fun launch(context: Context, mode: String) {
            try {
                val intent = Intent(context, CallForegroundService::class.java)
                    .putExtra(EXTRA_MODE, mode)
                context.startForegroundService(intent)
            } catch (e: Exception) {
                Log.e(TAG, "לא ניתן להפעיל את שירות הכפתור הצף", e)
            }
        }

        /**
         * Failures are logged, not thrown.
         */
        fun stop(context: Context) {
            try {
                context.stopService(Intent(context, CallForegroundService::class.java))
            } catch (e: Exception) {
                Log.w(TAG, "עצירת השירות נכשלה", e)
            }
        }
    }
}
