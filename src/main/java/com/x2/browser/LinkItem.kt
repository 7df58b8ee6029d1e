package com.x2.browser

/** A named link: a home-page quick link or a bookmark. */
data class LinkItem(val name: String, val url: String)
