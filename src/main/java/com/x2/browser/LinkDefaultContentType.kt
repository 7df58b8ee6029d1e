/*
 * A content-type function for link rows: every item shares one null type.
 */
package com.x2.browser

/**
 * Returns null for every item, whatever its type.
 */
internal object LinkDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
