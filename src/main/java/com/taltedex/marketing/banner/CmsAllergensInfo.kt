/*
 * Gson-mapped CMS allergens payload exposing its nullable content string read-only.
 */
package com.taltedex.marketing.banner

import com.google.gson.annotations.SerializedName

class CmsAllergensInfo(@SerializedName("content") private val content: String?) {
    fun getContent(): String? {
        return content
    }
}
