package com.taltedex.marketing.banner

import unnamed.d9v

/**
 * content may be null; getContent returns it unchanged, so callers must handle null.
 */
class CmsAllergensInfo(@d9v("content") private val content: String?) {
    fun getContent(): String? {
        return content
    }
}
