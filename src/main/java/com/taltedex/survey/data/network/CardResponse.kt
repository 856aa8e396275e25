/*
 * Decodes a card tagged "card" with its components; the JSON key depends_on is optional and
 * returned through DependentElement.
 */
package com.taltedex.survey.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.DependentElement

@Serializable
@SerialName("card")
data class CardResponse(
    val id: String,
    val components: List<ComponentResponse>,
    @SerialName("depends_on") private val dependsOn: Map<String, Set<String>> = emptyMap(),
) : DependentElement<String> {
    /**
     * An absent depends_on key decodes to the default empty map, so this never returns null.
     */
    override fun dependsOn() = dependsOn
}
