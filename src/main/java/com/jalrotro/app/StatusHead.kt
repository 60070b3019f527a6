/*
 * Holds headline text, subtext and tone key, the same three inputs ToneTag takes.
 */
package com.jalrotro.app

data class StatusHead(val text: String, val sub: String, val tone: String)
