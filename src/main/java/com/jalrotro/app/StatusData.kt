/*
 * Groups a named status with its head, metrics, badges and recent deltas.
 */
package com.jalrotro.app

data class StatusData(
    val name: String,
    val head: StatusHead,
    val metrics: List<StatusMetric>,
    val badges: List<StatusBadge>,
    val recent: List<StatusDelta>,
)
