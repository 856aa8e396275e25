/*
 * Gson model for an onboarding action holding a link, the linked-text key and info text.
 */
package com.taltedex.wallet.onboarding.api.model

import com.google.gson.annotations.SerializedName

internal class OnBoardingActionApiModel(
    @SerializedName("link") val link: String,
    @SerializedName("linkedText") val clickableTextKey: String,
    @SerializedName("text") val infoText: String,
)
