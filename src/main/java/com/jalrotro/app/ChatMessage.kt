/*
 * Holds one chat message as parsed from the server's recent-messages list, plus a helper that
 * formats its epoch-millisecond time in the device locale.
 */
package com.jalrotro.app

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

data class ChatMessage(
    val seq: Long,
    val text: String,
    val isSelf: Boolean,
    val time: Long,
    val hasMedia: Boolean,
    val via: String
)

/** A message time (epoch milliseconds) as "HH:mm". */
fun fmtTime(ms: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(ms))
