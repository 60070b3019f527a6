/*
 * StatusBadge is a value type that compares by its four fields.
 */
package com.jalrotro.app

data class StatusBadge(val id: String, val name: String, val on: Boolean, val text: String)
