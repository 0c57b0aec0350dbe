package com.obmelor.app.call

/** Kind of a finished call. */
enum class CallType { INCOMING, OUTGOING, MISSED }
