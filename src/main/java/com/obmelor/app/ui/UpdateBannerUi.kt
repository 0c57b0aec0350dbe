/*
 * Decides whether and how to show the update banner from a version response, using UpdateChecker
 * for the availability and mandatory checks and SessionStore for the remembered dismissal. A
 * mandatory update gets a reddish background, has no Later button and ignores any dismissal. An
 * optional update gets a yellow background and can be dismissed, which stores its version code so
 * the banner stays hidden until a higher code arrives.
 */
package com.obmelor.app.ui

import android.content.Context
import android.view.View
import com.obmelor.app.R
import com.obmelor.app.databinding.ViewUpdateBannerBinding
import com.obmelor.app.model.AppVersionResponse
import com.obmelor.app.network.SessionStore
import com.obmelor.app.util.UpdateChecker

object UpdateBannerUi {

    /** Binds the banner; hides it when no update applies or the optional update was dismissed. */
    fun render(
        context: Context,
        banner: ViewUpdateBannerBinding,
        info: AppVersionResponse?
    ) {
        val store = SessionStore(context)
        if (info == null || !UpdateChecker.isUpdateAvailable(context, info)) {
            banner.root.visibility = View.GONE
            return
        }

        val mandatory = UpdateChecker.isMandatory(context, info)
        // Example: with dismissedUpdate at 42, an optional update with latest_code 42 is hidden,
        // but one with 43 is shown.
        if (!mandatory && info.latest_code <= store.dismissedUpdate) {
            banner.root.visibility = View.GONE
            return
        }

        banner.root.visibility = View.VISIBLE
        // A blank or missing name falls back to the numeric version code.
        val name = info.latest_name?.takeIf { it.isNotBlank() } ?: info.latest_code.toString()
        banner.root.setBackgroundColor(
            if (mandatory) 0xFFFDE8E8.toInt() else 0xFFFFF4D6.toInt()
        )
        banner.updateTitle.text = context.getString(
            if (mandatory) R.string.update_required_title else R.string.update_available_title,
            name
        )

        // The required note comes first, and trim removes its trailing newline when there are no
        // notes, so the text is never left ending in a blank line.
        val notes = buildString {
            if (mandatory) {
                append(context.getString(R.string.update_required_note))
                append('\n')
            }
            if (!info.notes.isNullOrBlank()) {
                append(info.notes)
            }
        }.trim()

        banner.updateNotes.text = notes
        banner.updateNotes.visibility = if (notes.isEmpty()) View.GONE else View.VISIBLE

        // The button is hidden when there is no download URL, though its click listener is still
        // set.
        banner.updateDownloadButton.visibility =
            if (info.download_url.isNullOrBlank()) View.GONE else View.VISIBLE
        banner.updateDownloadButton.setOnClickListener {
            UpdateChecker.openDownload(context, info.download_url)
        }

        banner.updateLaterButton.visibility = if (mandatory) View.GONE else View.VISIBLE
        banner.updateLaterButton.setOnClickListener {
            // Storing the code here only happens for optional updates, because the button is
            // hidden when the update is mandatory.
            store.dismissedUpdate = info.latest_code
            banner.root.visibility = View.GONE
        }
    }
}
