/*
 * Two-step clear button: the first tap arms confirmation, and the second tap clears history and
 * disarms it.
 */
package com.x2.browser

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ListPanelClearButton(
    private val pal: Palette,
    private val model: BrowserModel,
    private val confirmClear: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable override fun invoke() {
        // The label and the active highlight both follow the shared confirmClear state.
        PillBtn(
            pal,
            if (confirmClear.value) "再点一次清空" else "清空",
            active = confirmClear.value,
            onClick = {
                if (confirmClear.value) {
                    model.clearHistory()
                    // Resetting the flag means the next clear again needs two taps.
                    confirmClear.value = false
                } else confirmClear.value = true
            },
        )
    }
}
