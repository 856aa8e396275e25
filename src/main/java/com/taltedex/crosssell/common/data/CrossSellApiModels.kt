/*
 * Gson-mapped shapes of the cross-sell payloads. @JsonName is Gson's SerializedName, so each
 * annotation sets the JSON key that DataProvider reads or writes for its field.
 */
package com.taltedex.crosssell.common.data

import unnamed.JsonName

internal class CrossSellProductApiModel(
    @JsonName("id") val id: Int,
    @JsonName("name") val name: String,
    @JsonName("price") val price: Double,
    @JsonName("is_sold_out") val isSoldOut: Boolean,
)

internal class AbTestApiModel(
    @JsonName("name") val name: String,
    @JsonName("variation") val variation: String,
)

internal class SoldOutOptionApiModel(
    @JsonName("type") val type: String,
)

internal class MinOrderValueRequestModel(
    @JsonName("value") private val value: Double,
)
