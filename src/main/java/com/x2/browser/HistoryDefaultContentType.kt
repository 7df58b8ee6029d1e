/*
 * A content-type function for history rows that puts every item in one shared null type.
 */
package com.x2.browser

internal object HistoryDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever its type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
