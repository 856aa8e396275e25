/*
 * Shows a bottom sheet that lists saved tokens from WalletSettingViewModel state and passes card
 * selection and deletion handlers built from this fragment. The list is refreshed through
 * getSavedTokens on first composition unless idToDelete is set.
 */
package com.taltedex.wallet.setting.card

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.CardPrimaryBottomSheet
import unnamed.InjectableFragment
import unnamed.WalletSettingViewModel
import unnamed.argument
import unnamed.composeView

@InjectableFragment
internal class WalletSettingCardPrimaryBottomSheetFragment(private val viewModel: WalletSettingViewModel) :
    BottomSheetDialogFragment() {

    private val savedTokens by argument<List<String>>()
    private val idToDelete by argument<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        composeView {
            // Each new value of walletSettingSavedTokenState recomposes the sheet with the updated
            // token list.
            val savedTokensState by viewModel.walletSettingSavedTokenState.collectAsState()

            // Keyed on Unit, so this runs once when the content enters composition, not again on
            // each recomposition.
            LaunchedEffect(Unit) {
                // A non-empty idToDelete skips the refresh; only an empty string lets
                // getSavedTokens run.
                if (idToDelete.isNotEmpty()) return@LaunchedEffect
                viewModel.getSavedTokens()
            }

            // A null token state is passed on as an empty list.
            CardPrimaryBottomSheet(
                savedTokens = savedTokensState ?: emptyList(),
                onCardSelected = onCardSelected(this@WalletSettingCardPrimaryBottomSheetFragment),
                onCardDeleted = onCardDeleted(this@WalletSettingCardPrimaryBottomSheetFragment),
            )
        }

    companion object
}
