/*
 * Holds an active flag plus status and subscription end, the latter two kept as plain strings.
 */
package com.obmelor.app.model

data class SubscriptionStatus(val active: Boolean, val status: String, val subscription_end: String)
