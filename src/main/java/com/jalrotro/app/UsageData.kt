/*
 * Holds total and today's cost, tokens and turns, plus cache hit rate, per-turn cost and symbol.
 */
package com.jalrotro.app

data class UsageData(
    val symbol: String,
    val totalCost: Double,
    val totalTokens: Long,
    val totalTurns: Long,
    val cacheHitRate: Double,
    val avgCostPerTurn: Double,
    val todayCost: Double,
    val todayTokens: Long,
    val todayTurns: Long,
)
