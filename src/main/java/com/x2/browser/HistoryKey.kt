/*
 * Maps a list position to the key computed for that item.
 */
package com.x2.browser

internal class HistoryKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(ix: Int): Any = key(items[ix])
}
