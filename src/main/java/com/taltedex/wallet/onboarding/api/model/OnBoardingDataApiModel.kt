/*
 * Gson model for one onboarding entry with an image URL and title and subtitle keys; actionModel
 * is nullable, so an entry may have no action.
 */
package com.taltedex.wallet.onboarding.api.model

import com.google.gson.annotations.SerializedName

internal class OnBoardingDataApiModel(
    @SerializedName("imageURL") val imageUrl: String,
    @SerializedName("subTitle") val subtitleKey: String,
    @SerializedName("title") val titleKey: String,
    @SerializedName("action") val actionModel: OnBoardingActionApiModel?,
)
