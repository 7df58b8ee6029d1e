package com.x2.browser

internal object HistoryDefaultKey : (Any?) -> Void? {
    /**
     * Returns null for every item, whatever its type.
     */
    override fun invoke(item: Any?): Void? = null
}
