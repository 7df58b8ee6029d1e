/*
 * Maps an index to a key computed from that index and its list item.
 */
package com.x2.browser

class TabsPanelKeyLambda(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
