/*
 * Describes one metric: an Int value with min and max, plus display strings.
 */
package com.jalrotro.app

data class StatusMetric(
    val id: String,
    val name: String,
    val value: Int,
    val min: Int,
    val max: Int,
    val label: String,
    val tier: String,
    val gap: String,
    val note: String,
)
