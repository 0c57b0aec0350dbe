/*
 * Bundles a card URL, a non-contacts-only flag and a list of MessageTemplate entries, all
 * non-null.
 */
package com.obmelor.app.model

data class ConfigResponse(val card_url: String, val send_to_non_contacts_only: Boolean, val templates: List<MessageTemplate>)
