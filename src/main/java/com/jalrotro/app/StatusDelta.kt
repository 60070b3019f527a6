/*
 * Holds one recent entry of a status: t, name, attach and mood.
 */
package com.jalrotro.app

data class StatusDelta(val t: Long, val name: String, val attach: Int, val mood: Int)
