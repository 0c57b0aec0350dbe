/*
 * Looks a number up through the contacts PhoneLookup filter URI and answers true only when at
 * least one contact row comes back.
 */
package com.obmelor.app.messaging

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log

object ContactChecker {
    private const val TAG = "ContactChecker"

    /** האם המספר שמור באנשי הקשר של הטלפון (android.permission.READ_CONTACTS). */
    fun isSavedContact(context: Context, number: String): Boolean = try {
        // Uri.encode escapes characters such as '+' or '#' so they stay part of the number and
        // aren't read as URI syntax.
        val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number))
        context.contentResolver.query(uri, arrayOf(ContactsContract.PhoneLookup._ID), null, null, null)
            ?.use { it.moveToFirst() } ?: false
    } catch (e: Exception) {
        Log.w(TAG, "לא ניתן לבדוק את אנשי הקשר", e)
        false
    }
}
