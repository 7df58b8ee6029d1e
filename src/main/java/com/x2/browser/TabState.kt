/*
 * Per-tab UI state: every field except webView is Compose state, so composables reading them
 * recompose when they change.
 */
package com.x2.browser

import android.graphics.Bitmap
import android.webkit.WebView
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 一个标签页的可观察状态 */
class TabState(val id: Long) {
    /**
     * Plain field, not state: assigning it triggers no recomposition.
     */
    var webView: WebView? = null
    var webViewFailed by mutableStateOf(false) // 该标签页 WebView 创建失败
    var url by mutableStateOf<String?>(null)
    var title by mutableStateOf("新标签页")
    var home by mutableStateOf(true)
    var loading by mutableStateOf(false)
    var progress by mutableIntStateOf(0)
    var error by mutableStateOf<String?>(null)
    var favicon by mutableStateOf<Bitmap?>(null) // 页面 icon
}
