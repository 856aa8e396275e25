/*
 * Shows a bottom sheet dialog whose Compose content renders FeatureInfo from the spec value, with
 * a FeatureInfoAction bound to this fragment handling its actions.
 */
package com.taltedex.wallet.home.featureinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.FeatureAnnUiModel
import unnamed.FeatureInfo
import unnamed.InjectableFragment
import unnamed.argument
import unnamed.composeView
import unnamed.setupFullHeight

@InjectableFragment
internal class WalletHomeFeatureInfoBottomSheetFragment : BottomSheetDialogFragment() {

    private val spec by argument<FeatureAnnUiModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        composeView {
            val onAction = FeatureInfoAction(this@WalletHomeFeatureInfoBottomSheetFragment)
            FeatureInfo(spec, onAction)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has returned the compose view, so setupFullHeight is applied
        // once the sheet's content exists; the super call comes first.
        setupFullHeight()
    }

    companion object
}
