/*
 * Maps a list position to the content type of that item.
 */
package com.x2.browser

internal class HistoryContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(ix: Int): Any? = contentType(items[ix])
}
