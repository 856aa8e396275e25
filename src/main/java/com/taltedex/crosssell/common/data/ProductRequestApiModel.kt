/*
 * One cart line of a cross-sell request, serialized under the JSON keys given by JsonName.
 */
package com.taltedex.crosssell.common.data

import unnamed.JsonName

/**
 * toppings defaults to an empty list when the caller passes none.
 */
internal class ProductRequestApiModel(
    @JsonName("id")
    private val id: Int,
    @JsonName("variation_id")
    private val variationId: Int,
    @JsonName("quantity")
    private val quantity: Int,
    @JsonName("topping_ids")
    private val toppings: List<Int> = emptyList()
)
