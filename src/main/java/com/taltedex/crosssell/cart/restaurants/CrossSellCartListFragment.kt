/*
 * Shows a Compose list of cross-sell cart partners and their products, driven by
 * CrossSellCartViewModel. When the view is created it first renders an empty placeholder. It then
 * collects the view model's state to re-render the list, and its effects to forward tracking
 * events to CartTracker or show a sold-out toast. Last, it dispatches Loaded with the fragment's
 * CrossSellCartInfo argument, and taps in the list become Retried, ProductClicked and
 * ProductAddClicked actions. Results from the allergen selection screen arrive separately through
 * onActivityResult and are shown as snackbars.
 */
package com.taltedex.crosssell.cart.restaurants

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.taltedex.crosssell.R
import com.taltedex.crosssell.cart.restaurants.CrossSellCartViewModel.Action.Initial
import com.taltedex.crosssell.cart.restaurants.CrossSellCartViewModel.Action.Loaded
import com.taltedex.crosssell.cart.restaurants.CrossSellCartViewModel.Action.ProductAddClicked
import com.taltedex.crosssell.cart.restaurants.CrossSellCartViewModel.Action.ProductClicked
import com.taltedex.crosssell.cart.restaurants.CrossSellCartViewModel.Action.Retried
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import unnamed.CartListState
import unnamed.CartPartnerModel
import unnamed.CartTracker
import unnamed.CrossSellCartInfo
import unnamed.CrossSellCartList
import unnamed.DataProvider
import unnamed.FragmentCrossSellCartBinding
import unnamed.FragmentMarker
import unnamed.StringProvider
import unnamed.autoCleared
import unnamed.createViewModelFactory
import unnamed.fragmentArgument
import unnamed.setComposeContent
import unnamed.showSnackBar

@FragmentMarker
internal class CrossSellCartListFragment(
    private val stringProvider: StringProvider,
    private val dataProvider: DataProvider,
    private val cartTracker: CartTracker
) : Fragment(R.layout.fragment_cross_sell_cart) {

    /**
     * The factory is built from the hosting activity's Application, so the view model can only be
     * created while the fragment is attached to an activity.
     */
    private val viewModel: CrossSellCartViewModel by viewModels(
        factoryProducer = {
            val application = requireActivity().application
            createViewModelFactory(application, "app", application)
        }
    )

    /**
     * Read from the fragment's arguments; the same info goes into Loaded, Retried and every
     * ProductAddClicked action.
     */
    private val info: CrossSellCartInfo by fragmentArgument(this)

    /**
     * Bound lazily through requireView(), so it may only be used while the view exists, from
     * onViewCreated until the view is destroyed.
     */
    private val binding by autoCleared(this) { FragmentCrossSellCartBinding.bind(requireView()) }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes only reach super; for this request, result codes other than
        // RESULT_OK and -2 show nothing.
        if (requestCode == allergenSelectionRequestCode) {
            when (resultCode) {
                AppCompatActivity.RESULT_OK -> binding.root.showSnackBar(
                    text = stringProvider.getString("NEXTGEN_LOADING_ALLERGENS_NOT_YET_ADDED")
                )
                // The allergen screen reports "no allergens" with result code -2
                -2 -> binding.root.showSnackBar(
                    text = stringProvider.getString("NEXTGEN_LOADING_ALLERGENS_NO_ALLERGENS")
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Renders an empty list with a default CartListState, so the Compose view has content
        // before the first state emission.
        renderCartList(list = emptyList(), state = CartListState())
        // Collected in the view lifecycle scope, so collection stops when the view is destroyed
        // and binding is not used after it is cleared.
        viewModel.state.onEach { state ->
            renderCartList(
                list = state.cartPartners,
                state = state.cartList
            )
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Tracking effects hand the cart partner straight to CartTracker; the sold-out effect
        // reads the partner name from the model's nested cartPartner.
        viewModel.effects.onEach { effect ->
            when (effect) {
                is CrossSellCartViewModel.Effect.TrackAddProduct -> {
                    cartTracker.trackAddProduct(effect.cartPartner)
                }
                is CrossSellCartViewModel.Effect.TrackClick -> {
                    cartTracker.trackClick(effect.cartPartner)
                }
                is CrossSellCartViewModel.Effect.TrackSuccessAddProduct -> {
                    cartTracker.trackSuccessAddProduct(effect.cartPartner)
                }
                is CrossSellCartViewModel.Effect.ShowInfoNotAvailableProduct -> showSoldOutToast(
                    partnerName = effect.cartPartner.cartPartner.partnerName,
                    stringProvider = stringProvider,
                    actionType = effect.actionType
                )
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
        // Dispatched after both collectors are launched, so they are already running when loading
        // begins.
        viewModel.dispatch(Loaded(info))
    }

    /**
     * Replaces the whole Compose content on each call, rebuilding the list and its callbacks
     * around the given list and state.
     */
    private fun renderCartList(
        list: List<CartPartnerModel>,
        state: CartListState
    ) {
        binding.cartListComposeView.setComposeContent {
            CrossSellCartList(
                list = list,
                state = state,
                onRetryClick = { viewModel.dispatch(Retried(info)) },
                onProductClick = { partnerModel, product ->
                    viewModel.dispatch(ProductClicked(partnerModel, product))
                },
                onProductAddClick = { partnerModel, product ->
                    viewModel.dispatch(
                        ProductAddClicked(
                            info = info,
                            product = product,
                            cartPartner = partnerModel,
                            source = AddProduct
                        )
                    )
                }
            )
        }
        viewModel.dispatch(Initial)
    }

    companion object {
        private const val allergenSelectionRequestCode = 9001
    }
}
