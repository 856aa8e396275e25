/*
 * Gson metadata for payment instruments, extending BaseMetadata; moreInfo is nullable, and
 * usageFlags defaults to an empty list when built from Kotlin code.
 */
package com.taltedex.wallet.setting.api.model

import com.taltedex.wallet.api.BaseMetadata
import com.google.gson.annotations.SerializedName

internal data class WalletPaymentInstrumentsMetadata(
    @SerializedName("more_information")
    val moreInfo: MoreInfo?
) : BaseMetadata() {
    data class MoreInfo(
        @SerializedName("usageFlags")
        val usageFlags: List<String> = emptyList()
    )
}
