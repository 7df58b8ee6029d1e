/*
 * Wraps closing the tab at a fixed index as a no-argument callback.
 */
package com.x2.browser

internal class CloseTabAction(
    private val model: BrowserModel,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        model.closeTab(idx)
    }
}
