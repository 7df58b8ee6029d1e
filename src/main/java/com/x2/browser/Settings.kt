/*
 * Mutable user preferences; each new instance gets a fresh default quick-link list.
 */
package com.x2.browser

data class Settings(
    var engine: String = "bing",
    var theme: String = "auto",
    var glass: Boolean = false,
    var onboarded: Boolean = false,
    var quickLinks: MutableList<LinkItem> = defaultQuickLinks()
)
