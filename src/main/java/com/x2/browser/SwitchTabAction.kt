/*
 * Provides a no-argument callback that switches to the tab at a fixed index, then closes the
 * "tabs" genie.
 */
package com.x2.browser

internal class SwitchTabAction(
    private val model: BrowserModel,
    private val idx: Int,
) : () -> Unit {
    override fun invoke() {
        model.switchTab(idx)
        closeGenie(model, "tabs")
    }
}
