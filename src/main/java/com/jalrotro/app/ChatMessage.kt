package com.jalrotro.app

/**
 * seq and time are 0, text and via empty, when the server omits them.
 */
data class ChatMessage(
    val seq: Long,
    val text: String,
    val isSelf: Boolean,
    val time: Long,
    val hasMedia: Boolean,
    val via: String
)
