/*
 * Request body for the cross-sell call, with each property written under the JSON key named in its
 * JsonName annotation.
 */
package com.taltedex.crosssell.common.data

import unnamed.JsonName

/**
 * Every property is private with no accessor, so the class only carries constructor values to the
 * serializer. customerCode, openingType, excludeProductIds, orderTime, jokerOfferId and
 * minimumOrderValue may be null. Only bottomSheetShown defaults to null, so callers can omit it.
 */
internal class CrossSellRequestModel(
    @JsonName("brand")
    private val brand: String,
    @JsonName("products")
    private val products: List<ProductRequestApiModel>,
    @JsonName("latitude")
    private val latitude: Double,
    @JsonName("longitude")
    private val longitude: Double,
    @JsonName("country_code")
    private val countryCode: String,
    @JsonName("language_id")
    private val languageId: Int,
    @JsonName("feature")
    private val feature: String,
    @JsonName("customer_code")
    private val customerCode: String?,
    @JsonName("vendor_code")
    private val vendorCode: String,
    @JsonName("basket_value")
    private val basketValue: Double,
    @JsonName("bottom_sheet_was_shown_in_this_session")
    private val bottomSheetShown: Boolean? = null,
    @JsonName("opening_type")
    private val openingType: String?,
    @JsonName("exclude_product_ids")
    private val excludeProductIds: List<String>?,
    @JsonName("order_time")
    private val orderTime: String?,
    @JsonName("joker_offer_id")
    private val jokerOfferId: String?,
    @JsonName("minimum_order_value")
    private val minimumOrderValue: MinOrderValueRequestModel?,
    @JsonName("ge_id")
    private val globalEntityId: String
)
