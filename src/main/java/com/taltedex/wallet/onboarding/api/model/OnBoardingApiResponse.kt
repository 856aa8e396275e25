/*
 * Gson model of the onboarding response: the list of onboarding entries plus the user's
 * configuration flags.
 */
package com.taltedex.wallet.onboarding.api.model

import com.google.gson.annotations.SerializedName

internal class OnBoardingApiResponse(
    @SerializedName("onboarding") val onBoardingList: List<OnBoardingDataApiModel>,
    @SerializedName("user") val userConfigs: OnBoardingUserConfigs,
)
