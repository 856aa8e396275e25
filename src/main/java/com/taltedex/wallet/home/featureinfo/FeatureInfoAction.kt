package com.taltedex.wallet.home.featureinfo

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** The feature-info sheet's action: closes the sheet. */
internal class FeatureInfoAction(private val fragment: BottomSheetDialogFragment) : () -> Unit {
    override fun invoke() = fragment.dismiss()
}
