/*
 * Gson model of the user's onboarding flags: terms accepted, onboarding seen, and whether terms
 * are mandatory, plus a nullable pinStatus string.
 */
package com.taltedex.wallet.onboarding.api.model

import com.google.gson.annotations.SerializedName

internal class OnBoardingUserConfigs(
    @SerializedName("hasAcceptedTerms") val isTermsAccepted: Boolean,
    @SerializedName("hasSeenOnboarding") val isOnBoardingSeen: Boolean,
    @SerializedName("isTnCMandatory") val areTermsAndConditionMandatory: Boolean,
    @SerializedName("pinStatus") val pinStatus: String?,
)
