package com.obmelor.app.messaging

/** תוצאת ניסיון טיפול באירוע שיחה. */
enum class SendResult {
    /**
     * WhatsApp opened with the text ready; the user still has to tap send.
     */
    PREPARED,
    AUTO_SENT,
    SMS_SENT,
    /**
     * No channel acted.
     */
    NOT_OPENED,
    NO_NUMBER,
    NO_TEMPLATE,
    /** המספר שמור באנשי קשר וההגדרה "רק למי שאינו באנשי קשר" פעילה. */
    SKIPPED_CONTACT,
    /** לא מחובר, המנוי לא פעיל, נדרש עדכון חובה או שהשירות כבוי. */
    DISABLED,
    /** אין הגדרות מטמון - לא בוצע סנכרון עם השרת. */
    NO_CONFIG,
    ERROR
}
