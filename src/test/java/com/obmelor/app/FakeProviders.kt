/*
 * Content providers that answer queries from in-memory lists a test fills, held in companion
 * objects so every instance shares them. Inserts, updates and deletes are accepted and change
 * nothing. The call-log provider returns every stored row, and the contacts provider returns one
 * ID row only when a saved number matches the lookup.
 */
package com.obmelor.app

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.CallLog
import android.provider.ContactsContract

/** Read-only providers a test fills: the phone's call log and its contacts. */
abstract class FakeProvider : ContentProvider() {
    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    /**
     * Writes are no-ops: insert returns no URI, and delete and update report zero rows.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
}

class FakeCallLog : FakeProvider() {
    /**
     * Projection, selection, arguments and sort order are ignored, so every row in entries comes
     * back in list order under these four columns; rows must be added newest first and in that
     * column order.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       args: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION))
            .apply { entries.forEach { addRow(it) } }

    companion object {
        /** Newest first: number, type, date, duration. */
        val entries = mutableListOf<Array<Any?>>()
    }
}

class FakeContacts : FakeProvider() {
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?,
                       args: Array<out String>?, sortOrder: String?): Cursor =
        MatrixCursor(arrayOf(ContactsContract.PhoneLookup._ID)).apply {
            // Only digits are compared, so a saved "050-1234567" matches a path ending in
            // "0501234567". A match yields one row with _ID 1, and no match gives an empty cursor.
            val digits = uri.lastPathSegment.orEmpty().filter { it.isDigit() }
            if (saved.any { it.filter(Char::isDigit) == digits }) addRow(arrayOf(1L))
        }

    companion object {
        val saved = mutableListOf<String>()
    }
}
