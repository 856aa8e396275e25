/*
 * Request body for location snapping: current and last used addresses, variation info and the
 * current time as a string, written under snake_case JSON keys.
 */
package com.taltedex.location.sdk.data.api.addressintelligence.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SnappingLocationRequestApiModel(
    @SerialName("current_address") val currentAddress: SnappingAddressRequestApiModel,
    @SerialName("last_used_address") val lastUsedAddress: SnappingAddressRequestApiModel,
    @SerialName("variation_info") val variationInfo: VariationInfoApiModel,
    @SerialName("current_time") val currentTime: String
)
