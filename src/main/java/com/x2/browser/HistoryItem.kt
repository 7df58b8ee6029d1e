package com.x2.browser

/**
 * Equality covers ts too, so two visits to the same URL with the same title are distinct items.
 */
data class HistoryItem(val url: String, val title: String, val ts: Long)
