/*
 * Runs the cross-sell list shown beside a cart. dispatch turns taps into tracking effects and adds
 * products that are not sold out to the shared AppCart. Loaded and Retried both run load, which
 * fetches offers for each partner through DataProvider and publishes the result in state. state is
 * always replaced by a whole State in one assignment: first a loading one, then either the partner
 * list or an error one. effects has no replay, so an effect emitted while nothing collects is
 * dropped.
 */
package com.taltedex.crosssell.cart.restaurants

import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taltedex.crosssell.common.data.CrossSellProductApiModel
import com.taltedex.crosssell.common.data.CrossSellRequestModel
import com.taltedex.crosssell.common.data.CrossSellResponseModel
import com.taltedex.crosssell.common.data.ProductRequestApiModel
import java.io.IOException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import unnamed.AppCart
import unnamed.CartListState
import unnamed.CartPartner
import unnamed.CartPartnerModel
import unnamed.CrossSellCartInfo
import unnamed.DataProvider
import unnamed.StringProvider

/**
 * Holds the string-resource name of the sold-out message; showSoldOutToast reads it through the
 * actionType it receives.
 */
internal object AddProduct {
    const val soldOutKey = "NEXTGEN_CROSS_SELL_SOLD_OUT"
}

/**
 * The looked-up string is used as a String.format pattern with partnerName as its argument;
 * requireContext throws if the fragment is not attached.
 */
internal fun Fragment.showSoldOutToast(partnerName: String, stringProvider: StringProvider, actionType: AddProduct) =
    Toast.makeText(requireContext(), stringProvider.getString(actionType.soldOutKey).format(partnerName), Toast.LENGTH_SHORT).show()

internal class CrossSellCartViewModel(private val dataProvider: DataProvider, private val cart: AppCart) : ViewModel() {

    sealed interface Action {
        object Initial : Action
        class Loaded(val info: CrossSellCartInfo) : Action
        class Retried(val info: CrossSellCartInfo) : Action
        class ProductClicked(val partnerModel: CartPartnerModel, val product: CrossSellProductApiModel) : Action
        class ProductAddClicked(
            val info: CrossSellCartInfo,
            val product: CrossSellProductApiModel,
            val cartPartner: CartPartnerModel,
            val source: AddProduct,
        ) : Action
    }

    sealed interface Effect {
        class TrackAddProduct(val cartPartner: CartPartnerModel) : Effect
        class TrackClick(val cartPartner: CartPartnerModel) : Effect
        class TrackSuccessAddProduct(val cartPartner: CartPartnerModel) : Effect
        class ShowInfoNotAvailableProduct(val cartPartner: CartPartnerModel, val actionType: AddProduct) : Effect
    }

    // Both fields have defaults, so State() holds no partners and is neither loading nor in error.
    class State(val cartPartners: List<CartPartnerModel> = emptyList(), val cartList: CartListState = CartListState())

    val state = MutableStateFlow(State())
    val effects = MutableSharedFlow<Effect>(extraBufferCapacity = 16)

    fun dispatch(action: Action) {
        when (action) {
            Action.Initial -> Unit
            is Action.Loaded -> load(action.info)
            is Action.Retried -> load(action.info)
            is Action.ProductClicked -> effects.tryEmit(Effect.TrackClick(action.partnerModel))
            is Action.ProductAddClicked -> {
                // Every ProductAddClicked emits TrackAddProduct first, then exactly one of the two
                // effects below.
                effects.tryEmit(Effect.TrackAddProduct(action.cartPartner))
                // A sold-out product is never added to the cart; only the info effect is sent.
                if (action.product.isSoldOut) {
                    effects.tryEmit(Effect.ShowInfoNotAvailableProduct(action.cartPartner, action.source))
                } else {
                    // Cart keys are the product id in decimal, so id 42 becomes "42"; AppCart.add
                    // raises its count and emits UPDATED.
                    cart.add(action.product.id.toString())
                    effects.tryEmit(Effect.TrackSuccessAddProduct(action.cartPartner))
                }
            }
        }
    }

    private fun load(info: CrossSellCartInfo) {
        // The loading state is set before the request starts, so a retry hides the previous error
        // or list at once.
        state.value = State(cartList = CartListState(isLoading = true))
        viewModelScope.launch {
            state.value = try {
                // Partners are requested one after another; a missing products field becomes an
                // empty list, and the models keep the order of info.partners.
                State(info.partners.map { CartPartnerModel(it, request(info, it).products.orEmpty()) })
            } catch (e: IOException) {
                // Only an IOException, including any non-200 reply from DataProvider, turns the
                // load into the error state, and results already fetched for other partners are
                // discarded.
                State(cartList = CartListState(isError = true))
            }
        }
    }

    // Builds the request for one partner and sends it with a body, so as a POST, to the cross-sell
    // path. Each product id fills both of the first two ProductRequestApiModel slots, with 1 as
    // the third, and the ids now in the cart are sent as a list.
    private suspend fun request(info: CrossSellCartInfo, partner: CartPartner) = dataProvider.call(
        "cross-sell",
        CrossSellRequestModel(
            info.brand, partner.productIds.map { ProductRequestApiModel(it, it, 1) }, info.latitude, info.longitude,
            info.countryCode, info.languageId, "cart", null, partner.vendorCode, partner.basketValue, null, null,
            cart.items.value.keys.toList(), null, null, null, info.globalEntityId,
        ),
        CrossSellResponseModel::class.java,
    )
}
