/*
 * Models a footer decoded by its type tag. Its only shown subtype is a button carrying an action,
 * translatable text, optional style properties and tracking. The button's depends_on map is
 * exposed through DependentElement.
 */
package com.taltedex.survey.data.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import unnamed.DependentElement

@Serializable
sealed class FooterResponse {
    @Serializable
    @SerialName("button")
    data class ButtonResponse(
        val id: String,
        val action: Action,
        val text: List<TranslatableTextResponse>,
        val properties: Properties? = null,
        val tracking: TrackingResponse = TrackingResponse(null),
        @SerialName("depends_on") private val dependsOn: Map<String, Set<String>> = emptyMap(),
    ) : FooterResponse(), DependentElement<String> {
        /**
         * Only the exact strings "submit" and "exit" decode; because the action field has no
         * default, any other value makes decoding fail.
         */
        @Serializable
        enum class Action {
            @SerialName("submit") SUBMIT,
            @SerialName("exit") EXIT,
        }

        @Serializable
        data class Properties(
            val style: Style = Style.PRIMARY,
        ) {
            @Serializable
            enum class Style{
                @SerialName("primary") PRIMARY,
            }
        }

        /**
         * When depends_on is missing from the JSON, this returns an empty map.
         */
        override fun dependsOn() = dependsOn
    }
}
