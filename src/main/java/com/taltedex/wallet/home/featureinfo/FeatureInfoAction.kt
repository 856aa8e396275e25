/*
 * A function object that dismisses the given bottom sheet each time it is invoked.
 */
package com.taltedex.wallet.home.featureinfo

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

internal class FeatureInfoAction(private val fragment: BottomSheetDialogFragment) : () -> Unit {
    override fun invoke() = fragment.dismiss()
}
