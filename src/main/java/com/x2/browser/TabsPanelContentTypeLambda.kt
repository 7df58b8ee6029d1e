package com.x2.browser

class TabsPanelContentTypeLambda(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The item is only looked up; every item has no content type.
        items[index]
        // Null is the default content type, so every item shares one type.
        return null
    }
}
