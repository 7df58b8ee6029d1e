package com.x2.browser

import java.net.URLEncoder

object Engines {
    data class Engine(val name: String, val letter: String, val home: String)

    val map = mapOf(
        "bing" to Engine("必应", "b", "https://www.bing.com"),
        "baidu" to Engine("百度", "百", "https://www.baidu.com")
    )

    /**
     * Unknown keys fall back to the bing entry. getValue cannot throw because map always contains
     * "bing".
     */
    fun get(key: String): Engine = map[key] ?: map.getValue("bing")

    fun searchUrl(engine: String, q: String): String {
        /**
         * Form encoding, e.g. "a b&c" becomes "a+b%26c".
         */
        val enc = URLEncoder.encode(q, "UTF-8")
        return if (engine == "baidu") "https://www.baidu.com/s?wd=$enc"
        else "https://www.bing.com/search?q=$enc"
    }
}
