/*
 * Holds the wallet UI pieces: a Compose body for a feature announcement, a helper that opens a
 * bottom sheet dialog at full height, and a view model plus Compose list for saved payment cards.
 * The view model sends every card operation to the data provider. It replaces its whole card list
 * with the list each successful call returns.
 */
package unnamed

import android.view.ViewGroup
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

data class FeatureAnnUiModel(val title: String, val description: String, val buttonText: String) : Serializable

@Composable
fun FeatureInfo(spec: FeatureAnnUiModel, onAction: () -> Unit) = Column(Modifier.padding(24.dp)) {
    Text(spec.title)
    Text(spec.description, Modifier.padding(vertical = 16.dp))
    Button(onAction) { Text(spec.buttonText) }
}

/**
 * Needs the fragment's dialog to exist already, because requireDialog and the !! on the sheet
 * container throw otherwise. The container is stretched to full height before the state is set to
 * expanded.
 */
fun BottomSheetDialogFragment.setupFullHeight() {
    val dialog = requireDialog() as BottomSheetDialog
    dialog.findViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet)!!.layoutParams.height =
        ViewGroup.LayoutParams.MATCH_PARENT
    dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
}

data class SavedToken(val id: String, val label: String, val primary: Boolean)

class WalletSettingViewModel(private val dataProvider: DataProvider) : ViewModel() {
    /**
     * Stays null until the first successful call, so observers can tell "not fetched" apart from
     * an empty list.
     */
    val walletSettingSavedTokenState = MutableStateFlow<List<SavedToken>?>(null)

    suspend fun getSavedTokens() = update("wallet/cards", null)

    /**
     * Both calls run in order in one coroutine, so the delete's returned list is the final state.
     * An empty idToDelete skips the delete.
     */
    fun selectPrimary(id: String, idToDelete: String) = viewModelScope.launch {
        update("wallet/cards/primary", id)
        if (idToDelete.isNotEmpty()) update("wallet/cards/delete", idToDelete)
    }

    fun delete(id: String) = viewModelScope.launch { update("wallet/cards/delete", id) }

    private suspend fun update(path: String, id: String?) {
        try {
            // A null id sends no body; otherwise the id is sent under the key id.
            walletSettingSavedTokenState.value = dataProvider.call(path, id?.let { mapOf("id" to it) }, Array<SavedToken>::class.java).toList()
        } catch (e: IOException) {
            // On failure the previous list stays in place and only a warning is logged.
            android.util.Log.w("WalletSettingViewModel", e)
        }
    }
}

@Composable
fun CardPrimaryBottomSheet(savedTokens: List<SavedToken>, onCardSelected: (SavedToken) -> Unit, onCardDeleted: (SavedToken) -> Unit) {
    val strings = StringLocalizer(LocalContext.current)
    Column(Modifier.padding(24.dp)) {
        savedTokens.forEach { token ->
            Row {
                Text(token.label, Modifier.clickable { onCardSelected(token) }.padding(8.dp))
                if (token.primary) Text(strings.localize("NEXTGEN_WALLET_PRIMARY"), Modifier.padding(8.dp))
                TextButton({ onCardDeleted(token) }) { Text(strings.localize("NEXTGEN_DELETE")) }
            }
        }
    }
}
