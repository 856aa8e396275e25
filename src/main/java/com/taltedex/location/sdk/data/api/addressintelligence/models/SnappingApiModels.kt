/*
 * kotlinx.serialization models: a snapping request carrying a coordinate pair, and a reply naming
 * a variation under an explicit JSON key.
 */
package com.taltedex.location.sdk.data.api.addressintelligence.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SnappingAddressRequestApiModel(val latitude: Double, val longitude: Double)

@Serializable
internal data class VariationInfoApiModel(@SerialName("variation") val variation: String)
