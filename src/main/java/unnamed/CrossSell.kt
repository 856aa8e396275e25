/*
 * Cross-sell cart data and UI: Bundle-ready request inputs, the pairing of a partner with its
 * fetched products, list state, tracking, view binding and the Compose list. CrossSellCartList
 * picks loading, error or the product list from CartListState. It sends retry, product and add
 * taps back through its callbacks.
 */
package unnamed

import android.view.View
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.google.gson.annotations.SerializedName
import com.taltedex.crosssell.R
import com.taltedex.crosssell.common.data.CrossSellProductApiModel
import java.io.Serializable

/**
 * Lets API models use Gson's SerializedName under this name, so the annotation sets the JSON field
 * names DataProvider reads and writes.
 */
typealias JsonName = SerializedName

/**
 * java.io.Serializable lets partners and cart info be placed in Bundles and Intents.
 */
data class CartPartner(
    val vendorCode: String,
    val partnerName: String,
    val productIds: List<Int>,
    val basketValue: Double,
) : Serializable

data class CrossSellCartInfo(
    val partners: List<CartPartner>,
    val latitude: Double,
    val longitude: Double,
    val countryCode: String,
    val languageId: Int,
    val brand: String,
    val globalEntityId: String,
) : Serializable

/**
 * One partner together with the products DataProvider returned for it, in reply order.
 */
internal class CartPartnerModel(val cartPartner: CartPartner, val products: List<CrossSellProductApiModel>)

/**
 * If both flags are set, CrossSellCartList shows loading, because it checks isLoading first.
 */
data class CartListState(val isLoading: Boolean = false, val isError: Boolean = false)

internal class CartTracker(private val analytics: AnalyticsTracker) {
    fun trackAddProduct(partner: CartPartnerModel) = track("cross_sell_add_product", partner)

    fun trackClick(partner: CartPartnerModel) = track("cross_sell_product_click", partner)

    fun trackSuccessAddProduct(partner: CartPartnerModel) = track("cross_sell_add_product_success", partner)

    /**
     * Each event carries only the partner's display name, under the key partner.
     */
    private fun track(name: String, partner: CartPartnerModel) = analytics.track(name, "partner" to partner.cartPartner.partnerName)
}

class FragmentCrossSellCartBinding(val root: View, val cartListComposeView: ComposeView) {
    companion object {
        /**
         * root is the given view itself; only the compose view is looked up by id.
         */
        fun bind(view: View) = FragmentCrossSellCartBinding(view, view.findViewById(R.id.cartListComposeView))
    }
}

@Composable
internal fun CrossSellCartList(
    list: List<CartPartnerModel>,
    state: CartListState,
    onRetryClick: () -> Unit,
    onProductClick: (CartPartnerModel, CrossSellProductApiModel) -> Unit,
    onProductAddClick: (CartPartnerModel, CrossSellProductApiModel) -> Unit,
) {
    // A new localizer is built from the current context on each recomposition.
    val strings = StringLocalizer(LocalContext.current)
    Column(Modifier.padding(16.dp)) {
        // Loading wins over error, and the list appears only when neither flag is set; an empty
        // list draws nothing below the padding.
        when {
            state.isLoading -> Text(strings.localize("NEXTGEN_LOADING"))
            state.isError -> {
                Text(strings.localize("NEXTGEN_CROSS_SELL_ERROR"))
                Button(onRetryClick) { Text(strings.localize("NEXTGEN_RETRY")) }
            }
            else -> list.forEach { partner ->
                Text(partner.cartPartner.partnerName)
                partner.products.forEach { product ->
                    Row {
                        Text(product.name, Modifier.clickable { onProductClick(partner, product) }.padding(8.dp))
                        // Uses the default locale with two decimals: 3.5 shows as 3.50, or as 3,50
                        // where the locale uses a decimal comma.
                        Text("%.2f".format(product.price), Modifier.padding(8.dp))
                        // The add button also appears for sold-out products;
                        // CrossSellCartViewModel decides what the tap does.
                        Button({ onProductAddClick(partner, product) }) { Text(strings.localize("NEXTGEN_ADD")) }
                    }
                }
            }
        }
    }
}
