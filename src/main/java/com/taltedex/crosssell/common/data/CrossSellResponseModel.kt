/*
 * Response body of the cross-sell call, with each property read from the JSON key named in its
 * JsonName annotation.
 */
package com.taltedex.crosssell.common.data

import unnamed.JsonName

/**
 * requestId, strategy, headline and vatPercentage are non-null. The product list, A/B test list,
 * sold-out options and UI fields are nullable, so readers must null-check them.
 */
internal class CrossSellResponseModel(
    @JsonName("request_id") val requestId: String,
    @JsonName("strategy") val strategy: String,
    @JsonName("headline") val headline: String,
    @JsonName("headline_subtitle") val headlineSubtitle: String?,
    @JsonName("products") val products: List<CrossSellProductApiModel>?,
    @JsonName("vat_percentage_amount") val vatPercentage: Double,
    @JsonName("ab_test_participated") val activeAbTests: List<AbTestApiModel>?,
    @JsonName("bottom_sheet_type") val bottomSheetType: String?,
    @JsonName("is_trending") val isTrending: Boolean?,
    @JsonName("trending_tag") val trendingTag: String?,
    @JsonName("ui_view") val uiView: String?,
    @JsonName("product_variation_ids") val productVariationIds: List<Int>?,
    @JsonName("sold_out_options") val soldOutOptions: List<SoldOutOptionApiModel>?
)
