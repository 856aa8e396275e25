/*
 * Builds the callbacks for a card-settings bottom sheet: each one passes the chosen token to the
 * activity-scoped WalletSettingViewModel and then dismisses the sheet.
 */
package com.taltedex.wallet.setting.card

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.SavedToken
import unnamed.WalletSettingViewModel
import unnamed.viewModelFactory

/**
 * Scoped to the activity, so it returns the same instance that App's fragment factory gives
 * WalletSettingCardPrimaryBottomSheetFragment.
 */
private fun Fragment.walletViewModel() =
    ViewModelProvider(requireActivity(), viewModelFactory(requireActivity().application))[WalletSettingViewModel::class.java]

/**
 * requireArguments throws if the sheet has no arguments; a missing idToDelete entry is sent as an
 * empty string.
 */
internal fun onCardSelected(fragment: BottomSheetDialogFragment): (SavedToken) -> Unit = { token ->
    fragment.walletViewModel().selectPrimary(token.id, fragment.requireArguments().getString("idToDelete").orEmpty())
    fragment.dismiss()
}

/**
 * Deletes the tapped card through the shared view model, then closes the sheet.
 */
internal fun onCardDeleted(fragment: BottomSheetDialogFragment): (SavedToken) -> Unit = { token ->
    fragment.walletViewModel().delete(token.id)
    fragment.dismiss()
}
