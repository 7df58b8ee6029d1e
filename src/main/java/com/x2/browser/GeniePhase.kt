package com.x2.browser

/**
 * open() enters PreOpen and close() enters Closing. GenieState never sets Opening, Open or Hidden
 * itself.
 */
enum class GeniePhase { Hidden, PreOpen, Opening, Open, Closing }
