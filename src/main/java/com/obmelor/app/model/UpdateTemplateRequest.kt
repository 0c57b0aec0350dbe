/*
 * Wraps a single non-null message text, so data class equality and copy concern only it.
 */
package com.obmelor.app.model

data class UpdateTemplateRequest(val message_text: String)
