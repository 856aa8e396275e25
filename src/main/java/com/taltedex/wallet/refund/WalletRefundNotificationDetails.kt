/*
 * Gson model for a refund notification payload, mapping snake_case JSON keys such as order_code to
 * Kotlin properties; refundDate stays a String and refundAmount a Double.
 */
package com.taltedex.wallet.refund

import com.google.gson.annotations.SerializedName

internal class WalletRefundNotificationDetails(
    @SerializedName("type")
    val type: String,

    @SerializedName("order_code")
    val orderCode: String,

    @SerializedName("refund_amount")
    val refundAmount: Double,

    @SerializedName("refund_date")
    val refundDate: String,

    @SerializedName("is_wallet_limit_fallback_used")
    val isWalletLimitFallbackUsed: Boolean,
)
