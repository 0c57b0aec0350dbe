package com.obmelor.app.messaging

import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.telephony.SmsManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.obmelor.app.R
import com.obmelor.app.model.ConfigResponse
import com.obmelor.app.model.LogEventRequest
import com.obmelor.app.model.MessageTemplate
import com.obmelor.app.network.ApiClient
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.DebugLog
import com.obmelor.app.util.UpdateChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * שולח ההודעות. וואטסאפ נפתח עם ההודעה מוכנה בו, ובשליחה אוטומטית שירות הנגישות
 * (AccessibilityService) לוחץ על כפתור השליחה. SMS נשלח ישירות ברקע.
 */
class MessageSender(private val context: Context) {

    companion object {
        private const val TAG = "MessageSender"
    }

    private val session = SessionStore(context)

    /** האם מוגדרת תבנית פעילה (וואטסאפ או SMS) לסוג השיחה הזה. */
    fun hasTemplateFor(trigger: String): Boolean {
        val config = session.cachedConfig ?: return false
        return findTemplate(config, trigger, "whatsapp") != null ||
            findTemplate(config, trigger, "sms") != null
    }

    /**
     * טיפול באירוע שיחה מסוג [triggerType]. [manual] = בקשה ידנית מהאפליקציה - אז לא חל
     * הדילוג על אנשי קשר, ווואטסאפ נפתח גם אם הסוג לא מסומן לפתיחה אוטומטית.
     */
    fun handleCallEvent(triggerType: String, phoneNumber: String?, manual: Boolean = false): SendResult {
        // The order decides which reason the debug log records; all three of these checks return
        // DISABLED, so callers cannot tell them apart.
        if (!session.isLoggedIn || !session.subscriptionActive) {
            DebugLog.add(context, "לא נשלחת הודעה: לא מחובר או שהמנוי לא פעיל (ייתכן שהתחברו ממכשיר אחר)")
            return SendResult.DISABLED
        }
        if (UpdateChecker.isUpdateRequired(context)) {
            DebugLog.add(context, "לא נשלחת הודעה: נדרש עדכון חובה של האפליקציה")
            return SendResult.DISABLED
        }
        if (!session.serviceEnabled) {
            Log.d(TAG, "השירות כבוי ע\"י המשתמש - לא נשלחת הודעה")
            return SendResult.DISABLED
        }
        if (phoneNumber.isNullOrBlank()) {
            Log.w(TAG, "אין מספר טלפון לשיחה - לא ניתן לשלוח הודעה")
            return SendResult.NO_NUMBER
        }

        val config = session.cachedConfig
        if (config == null) {
            Log.w(TAG, "אין הגדרות מטמון (עדיין לא בוצע סנכרון עם השרת)")
            return SendResult.NO_CONFIG
        }

        // "הודעה רק למי שאינו באנשי קשר": לא נשלח למי שכבר שמור בטלפון.
        // בקשה ידנית מהאפליקציה תמיד עוברת.
        if (!manual && config.send_to_non_contacts_only &&
            ContactChecker.isSavedContact(context, phoneNumber)) {
            Log.d(TAG, "המספר שמור באנשי קשר וההגדרה מגבילה שליחה רק למי שאינו - מדלג")
            DebugLog.add(context, "דילוג: המספר ${DebugLog.mask(phoneNumber)} שמור באנשי הקשר וההגדרה מונעת שליחה לאנשי קשר")
            return SendResult.SKIPPED_CONTACT
        }

        val waTemplate = findTemplate(config, triggerType, "whatsapp")
        val smsTemplate = findTemplate(config, triggerType, "sms")
        if (waTemplate == null && smsTemplate == null) {
            DebugLog.add(context, "דילוג: אין נוסח פעיל לסוג '$triggerType'")
            return SendResult.NO_TEMPLATE
        }

        // Stays NOT_OPENED when no channel acts, and the SMS branch only replaces it in that case,
        // so a WhatsApp outcome always wins over SMS_SENT.
        var result = SendResult.NOT_OPENED

        // וואטסאפ: פתיחת האפליקציה עם ההודעה מוכנה בשדה הטקסט. אם הסוג מסומן לשליחה
        // אוטומטית, השירות לוחץ שליחה.
        if (waTemplate != null) {
            val message = fillPlaceholders(waTemplate.message_text, config)
            // Evaluated and logged even on manual requests, since a manual request may still
            // auto-send.
            val doAuto = shouldAutoSend(triggerType)
            // לא ידני, לא אוטומטי והסוג לא מסומן לפתיחה אוטומטית - לא פותחים.
            val blockedMessage = !manual && !doAuto &&
                !session.autoOpenTriggers.contains(triggerType)
            if (blockedMessage) {
                DebugLog.add(context, "וואטסאפ לא נפתח אוטומטית ל'$triggerType' (לפי ההגדרה). אפשר לשלוח ידנית מהכפתור הצף")
                // התוצאה נשארת "לא נפתח"
            } else if (openWhatsApp(phoneNumber, message, doAuto)) {
                result = if (doAuto) SendResult.AUTO_SENT else SendResult.PREPARED
                logEvent("$triggerType-whatsapp-${if (doAuto) "autosend" else "prepared"}", phoneNumber)
            }
        }

        // SMS: נשלח מיד ברקע, בלי מסך. הבדיקות והדילוג למי שכבר באנשי קשר כבר עברו למעלה.
        if (smsTemplate != null) {
            // sendSmsDirectly catches and logs its errors and returns false for them.
            if (sendSmsDirectly(phoneNumber, fillPlaceholders(smsTemplate.message_text, config))) {
                if (result == SendResult.NOT_OPENED) result = SendResult.SMS_SENT
                logEvent("$triggerType-sms-sent", phoneNumber)
            }
        }

        return result
    }

    /**
     * האם וואטסאפ ייפתח אוטומטית לסוג השיחה הזה: הסוג מסומן לפתיחה אוטומטית, או לשליחה
     * אוטומטית כשהמתג ושירות הנגישות פעילים. בלי רישום ליומן.
     */
    fun opensWhatsAppAutomatically(trigger: String): Boolean =
        trigger in session.autoOpenTriggers ||
            (session.autoSendEnabled && trigger in session.autoSendTriggers &&
                AccessibilityUtils.isServiceEnabled(context))

    fun hasWhatsAppTemplateFor(trigger: String): Boolean {
        val config = session.cachedConfig ?: return false
        return findTemplate(config, trigger, "whatsapp") != null
    }

    private fun findTemplate(config: ConfigResponse, trigger: String, channel: String): MessageTemplate? =
        config.templates.firstOrNull {
            // The first matching template wins; a template whose text is blank counts as absent.
            it.trigger_type == trigger && it.channel == channel && it.isEnabled() && it.message_text.isNotBlank()
        }

    /**
     * Only {card_url} is substituted; any other braces reach the recipient unchanged.
     */
    private fun fillPlaceholders(text: String, config: ConfigResponse): String =
        text.replace("{card_url}", config.card_url)

    /** האם לשלוח אוטומטית: המתג הראשי דלוק, הסוג מסומן לשליחה אוטומטית, ושירות הנגישות דלוק. */
    private fun shouldAutoSend(trigger: String): Boolean {
        val on = session.autoSendEnabled
        val trig = trigger in session.autoSendTriggers
        val acc = AccessibilityUtils.isServiceEnabled(context)
        DebugLog.add(context, "שליחה אוטומטית: מתג=$on, סוג שיחה מסומן=$trig, שירות נגישות פעיל=$acc")
        return on && trig && acc
    }

    /**
     * Returns whether WhatsApp was opened: false when the screen is locked (a notification is
     * posted instead) or no WhatsApp is installed.
     */
    private fun openWhatsApp(phoneNumber: String, message: String, autoSend: Boolean): Boolean {
        val phone = normalizePhoneForWhatsApp(phoneNumber)
        // Uri.encode percent-encodes the message so spaces, '&' and newlines cannot break the
        // query string.
        val url = "https://api.whatsapp.com/send?phone=$phone&text=${Uri.encode(message)}"

        val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        // On this path auto-send is never armed, so tapping the notification only prepares the
        // message.
        if (keyguard.isKeyguardLocked) {
            // המסך נעול - במקום לפתוח את וואטסאפ מציגים התראה שפותחת אותו בלחיצה.
            DebugLog.add(context, "המסך נעול - מציג התראה במקום לפתוח וואטסאפ")
            postPendingNotification(url)
            return false
        }

        // מסמנים לשירות הנגישות ללחוץ "שלח" אחרי פתיחת וואטסאפ.
        if (autoSend) AutoSendState.arm()

        val pkg = whatsappPackage()
        val launched = launchWhatsApp(url)
        DebugLog.add(context, "פתיחת וואטסאפ: חבילה=$pkg, נפתח=$launched, שליחה אוטומטית=$autoSend")
        // Disarm on failure so the pending auto-send cannot fire on a later, unrelated WhatsApp
        // screen.
        if (!launched) {
            AutoSendState.disarm()
            Log.w(TAG, "לא נמצא וואטסאפ מותקן במכשיר")
        }
        return launched
    }

    /** חבילת הוואטסאפ המותקנת הראשונה, לפי סדר בחירת המשתמש (רגיל/עסקי). */
    private fun whatsappPackage(): String? {
        // Any value other than "regular", including an unset choice, tries the business app first.
        val order = if (session.whatsappChoice == "regular") {
            listOf("com.whatsapp", "com.whatsapp.w4b")
        } else {
            listOf("com.whatsapp.w4b", "com.whatsapp")
        }
        // A null launch intent means the package is not installed or cannot be launched.
        return order.firstOrNull { context.packageManager.getLaunchIntentForPackage(it) != null }
    }

    private fun buildWhatsAppIntent(url: String): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // מכוון לוואטסאפ המותקנת (עסקי/רגיל) לפי בחירת המשתמש
        whatsappPackage()?.let { intent.setPackage(it) }
        // Needed because the context may be a service or application context rather than an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    private fun launchWhatsApp(url: String): Boolean {
        // This guarantees the intent gets pinned to a WhatsApp package, so a browser is never used
        // to resolve the link here.
        if (whatsappPackage() == null) return false
        return try {
            context.startActivity(buildWhatsAppIntent(url))
            true
        } catch (e: ActivityNotFoundException) {
            Log.e(TAG, "שגיאה בפתיחת וואטסאפ", e)
            false
        }
    }

    /** מציג התראה שלחיצה עליה פותחת את וואטסאפ עם ההודעה המוכנה. */
    private fun postPendingNotification(url: String) {
        try {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channelId = "sendstring_pending_message"
            // Creating a channel that already exists does not create a duplicate.
            nm.createNotificationChannel(
                NotificationChannel(
                    channelId,
                    context.getString(R.string.pending_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )
            // A time-based request code gives each notification its own PendingIntent; with
            // FLAG_UPDATE_CURRENT a shared code would overwrite an earlier message's URL.
            val pi = PendingIntent.getActivity(
                context, System.currentTimeMillis().toInt(),
                buildWhatsAppIntent(url),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            val notification = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(android.R.drawable.sym_action_chat)
                .setContentTitle(context.getString(R.string.pending_title))
                .setContentText(context.getString(R.string.pending_text))
                .setContentIntent(pi)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()
            // A distinct id keeps earlier pending messages from being replaced, although two posts
            // in the same millisecond share an id.
            nm.notify(System.currentTimeMillis().toInt(), notification)
        } catch (e: Exception) {
            Log.e(TAG, "לא ניתן להציג התראת הודעה ממתינה", e)
        }
    }

    private fun normalizePhoneForWhatsApp(phoneNumber: String): String {
        // Keeps digits only; for example "+972-50-123-4567" and "050-1234567" both become
        // "972501234567" after the branch below.
        val digits = phoneNumber.filter { it.isDigit() || it == '+' }.replace("+", "")
        return when {
            digits.startsWith("972") -> digits
            // Numbers carrying any other country code pass through unchanged.
            digits.startsWith("0") -> "972" + digits.substring(1)
            else -> digits
        }
    }

    private fun sendSmsDirectly(phoneNumber: String, message: String): Boolean {
        return try {
            val smsManager = @Suppress("DEPRECATION") run {
                // SmsManager של המערכת, ואם אין - ברירת המחדל הישנה
                context.getSystemService(SmsManager::class.java) ?: SmsManager.getDefault()
            }

            // פיצול הודעות ארוכות לכמה חלקים
            val parts = smsManager.divideMessage(message)
            // divideMessage splits text longer than one SMS; multipart sending keeps the parts
            // together as one message.
            if (parts.size > 1) {
                smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null)
            } else {
                smsManager.sendTextMessage(phoneNumber, null, message, null, null)
            }
            true
        } catch (e: SecurityException) {
            Log.e(TAG, "אין הרשאת SEND_SMS - יש לאשר אותה במסך ההרשאות של האפליקציה", e)
            false
        } catch (e: Exception) {
            Log.e(TAG, "שגיאה בשליחת SMS", e)
            false
        }
    }

    /** דיווח על האירוע לשרת, עם ארבע הספרות האחרונות של המספר בלבד. כישלון אינו קריטי. */
    private fun logEvent(event: String, phoneNumber: String) {
        // With no token the event is silently not reported.
        val auth = session.bearerToken() ?: return
        // Fire-and-forget; the scope is not tied to any lifecycle, and handleCallEvent returns
        // before the request completes.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A number shorter than four digits is sent whole after the mask.
                ApiClient.service.logEvent(auth, LogEventRequest(event, "***" + phoneNumber.takeLast(4)))
            } catch (e: Exception) {
                Log.w(TAG, "לא ניתן היה לדווח על האירוע לשרת (לא קריטי)", e)
            }
        }
    }
}
