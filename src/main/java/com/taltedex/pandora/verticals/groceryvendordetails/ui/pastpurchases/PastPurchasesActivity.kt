/*
 * Hosts the past-purchases screen for one vendor. onCreate inflates the layout, reads the vendor
 * and other launch data from the intent, and seeds the view model with two category tabs and a
 * header. It then hands rendering to Compose and opens vendor details when the view model emits
 * that screen. Unless painted door is enabled, it also shows the cart bar and turns cart-update
 * events into refresh flags and snackbars. In that mode it fills the ViewPager from view-model
 * pages, and starts two cart-watching coroutines in onStart that onStop cancels. Dialog,
 * disclaimer and cart-button callbacks all forward into the view model.
 */
package com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases

import android.os.Bundle
import android.os.Parcelable
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.viewpager.widget.ViewPager
import com.taltedex.pandora.verticals.cart.CartUpdateLifecycleObserver
import com.taltedex.pandora.verticals.cart.ui.CartInfoView
import com.taltedex.pandora.verticals.data.api.model.Vendor
import com.taltedex.pandora.verticals.groceryvendordetails.R
import java.util.ArrayList
import kotlinx.coroutines.launch
import unnamed.AcceptedDisclaimer
import unnamed.ActivityPastPurchasesBinding
import unnamed.CartButtonData
import unnamed.CartButtonListener
import unnamed.CategoryTab
import unnamed.CategoryTabs
import unnamed.ComposeViewContent
import unnamed.DisclaimerListener
import unnamed.DisclaimerRouter
import unnamed.EventCollector
import unnamed.FragmentTransactions
import unnamed.PastPurchasesAction
import unnamed.PastPurchasesNavigator
import unnamed.PastPurchasesState
import unnamed.PastPurchasesTracker
import unnamed.PastPurchasesViewModel
import unnamed.SaveCartDialogListener
import unnamed.ScopeExceptionHandler
import unnamed.ScreenContext
import unnamed.SnackbarData
import unnamed.SnackbarPresenter
import unnamed.SnackbarTone
import unnamed.SnackbarVariant
import unnamed.StringLocalizer
import unnamed.SwimlaneHeader
import unnamed.ValueConsumer
import unnamed.VendorRepository
import unnamed.ViewPagerListener
import unnamed.ViewLookup
import unnamed.ViewModelFactoryProvider
import unnamed.enableEdgeToEdge

/**
 * Implements the dialog, pager, cart-button and disclaimer listener interfaces, so those
 * components report user choices back here instead of holding the view model themselves.
 */
public class PastPurchasesActivity : AppCompatActivity(), SaveCartDialogListener, ViewPagerListener, ValueConsumer<CartButtonData>,
    DisclaimerListener {
    /**
     * Set in onCreate from the "VENDOR_DATA" extra with a non-null assertion, so launching without
     * that extra crashes before any UI is shown.
     */
    lateinit var vendor: Vendor
    /**
     * Falls back to an empty list when the launch intent carries no category list.
     */
    lateinit var categories: ArrayList<Parcelable>
    lateinit var vendorRepository: VendorRepository
    /**
     * Passed to the navigator whenever a vendor-details screen is opened from here.
     */
    var searchRequestId: String? = null
    /**
     * Like the other lateinit collaborators, this must be assigned before onCreate runs, because
     * onCreate and its callbacks read it and an unassigned read throws.
     */
    lateinit var navigator: PastPurchasesNavigator

    /**
     * Created lazily on first access through the provided factory, and kept across configuration
     * changes by the viewModels delegate.
     */
    val viewModel by viewModels<PastPurchasesViewModel> {
        ViewModelFactoryProvider.factoryFor(this, "application")
    }

    var swimlaneStrategy: String? = null
    var swimlaneRequestId: String? = null
    var eventOrigin: String? = null

    lateinit var cartUpdateLifecycleObserver: CartUpdateLifecycleObserver
    lateinit var analyticsTracker: PastPurchasesTracker

    lateinit var stringLocalizer: StringLocalizer
    lateinit var disclaimerRouter: DisclaimerRouter

    /**
     * Reports a successful save to the view model first, then confirms it to the user with a
     * localized snackbar.
     */
    public override fun onSaveCartConfirmed() {
        viewModel.onSaveCartResult(true)

        showSnackbar(
            snackbar = SnackbarData(
                title = stringLocalizer.localize("NEXTGEN_PAINTED_DOOR_SAVE_CART_TOAST")
            )
        )
    }

    public override fun onPageScrolled(positionOffset: Float, positionOffsetPixels: Int) {
        // no op
    }

    public override fun onPageSelected(position: Int) {
        // no op
    }

    public override fun onPageScrollStateChanged(state: Boolean) {
        // no op
    }

    public override fun onWarehouseSelected(warehouseId: Int) {
        // Forwards only the warehouse id; the second argument is always null from this screen.
        viewModel.selectWarehouse(warehouseId, null)
    }

    /**
     * Closes the disclaimer fragment by its tag and publishes just the ids of the accepted
     * disclaimers to the view model.
     */
    override fun onDisclaimersAccepted(acceptedDisclaimers: List<AcceptedDisclaimer>, isCartEmpty: Boolean) {
        FragmentTransactions.removeFragment(this, "DisclaimerFragment", R.anim.slide_in_right, R.anim.slide_out_left)
        viewModel.acceptedDisclaimers.publish(acceptedDisclaimers.map { it.id })
    }

    /**
     * Dismissing only closes the fragment; nothing is published, so no disclaimer counts as
     * accepted.
     */
    override fun onDisclaimerDismissed() {
        FragmentTransactions.removeFragment(this, "DisclaimerFragment", R.anim.slide_in_right, R.anim.slide_out_left)
    }

    override fun accept(cartButtonData: CartButtonData) {
        // Copies both cart-button flags into the view model in one call.
        viewModel.updateCartButton(cartButtonData.addToCart, cartButtonData.saveCart)
    }

    public override fun onSaveCartDismissed() {
        // A dismissed dialog counts as an unsuccessful save.
        viewModel.onSaveCartResult(false)
    }

    // Inflates the layout and binds its required child views, failing on the first missing one.
    val binding: ActivityPastPurchasesBinding by lazy {
        val view = layoutInflater.inflate(R.layout.activity_past_purchases, null, false)
        // missingId always names the next view to be looked up, so the exception reports the first
        // absent child. If cifv is absent, for example, the message names cifv.
        var missingId = R.id.btChangeView
        val contentView = ViewLookup.findChildById(R.id.btChangeView, view) as ComposeView?
        if (contentView != null) {
            missingId = R.id.cifv
            val cartInfoView = ViewLookup.findChildById(R.id.cifv, view) as CartInfoView?
            if (cartInfoView != null) {
                val viewPager = ViewLookup.findChildById(R.id.vpPastPurchaseFeed, view) as ViewPager?
                if (viewPager != null) {
                    // The root is cast to ConstraintLayout, so a layout with a different root type
                    // fails here with a ClassCastException.
                    return@lazy ActivityPastPurchasesBinding(view as ConstraintLayout, contentView, cartInfoView, viewPager)
                }
                missingId = R.id.vpPastPurchaseFeed
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is enabled before super.onCreate, ahead of any window content being set.
        enableEdgeToEdge(this)

        super.onCreate(savedInstanceState)

        // This first access to binding triggers the lazy inflation and the required-view checks.
        setContentView(binding.root)

        // All cart UI and cart event handling are skipped when painted door is enabled; the cart
        // bar then keeps its layout-defined visibility.
        if (!viewModel.isPaintedDoorEnabled) {
            binding.cartInfoView.isVisible = true
            binding.cartInfoView.setCartButtonListener(CartInfoViewClickListener(this))

            // Ties the observer to this activity's lifecycle and tags its events with this
            // screen's name and type.
            cartUpdateLifecycleObserver.register(
                lifecycle = lifecycle,
                screenContext = ScreenContext(
                    screenName = "DarkStorePastPurchasesPageScreen",
                    screenType = "DarkStorePastPurchasesPageScreen"
                )
            )

            cartUpdateLifecycleObserver.cartUpdatedEvent.observe(this, ChangedCallbackObserver<Any?> {
                viewModel.shouldRefreshCart = true
            })

            // A painted-door failure both shows a snackbar and records the save as failed.
            cartUpdateLifecycleObserver.paintedDoorFailureEvent.observe(this, ChangedCallbackObserver<Any?> {
                viewModel.showSnackbar(SnackbarType.PAINTED_DOOR_FAILURE)
                viewModel.onSaveCartResult(false)
            })

            // A saved cart requests a refresh and also reports the save result as false to the
            // view model.
            cartUpdateLifecycleObserver.cartSavedEvent.observe(this, ChangedCallbackObserver<Any?> {
                viewModel.shouldRefreshCart = true
                viewModel.onSaveCartResult(false)
            })

            cartUpdateLifecycleObserver.warehouseFailureEvent.observe(this, ChangedCallbackObserver<Any?> {
                viewModel.showSnackbar(SnackbarType.ADD_TO_CART_WAREHOUSE_FAILURE)
            })

            // Value-exception failures show a snackbar and also force a cart refresh.
            cartUpdateLifecycleObserver.valueExceptionFailureEvent.observe(this, ChangedCallbackObserver<Any?> {
                viewModel.showSnackbar(SnackbarType.ADD_TO_CART_VALUE_EXCEPTION_FAILURE)
                viewModel.shouldRefreshCart = true
            })
        }

        intent.apply {
            vendor = getParcelableExtra<Parcelable>("VENDOR_DATA")!! as Vendor
            // The this@ qualifier is required here, because inside intent.apply a bare categories
            // would resolve to the Intent's own categories property.
            this@PastPurchasesActivity.categories = getParcelableArrayListExtra<Parcelable>("CATEGORY_LIST_DATA") ?: ArrayList()
            searchRequestId = getStringExtra("SEARCH_REQUEST_ID_DATA")
            swimlaneStrategy = getStringExtra("SWIMLANE_STRATEGY")
            swimlaneRequestId = getStringExtra("SWIMLANE_REQUEST_ID")
            eventOrigin = getStringExtra("eventOrigin")
        }

        // The vendor has to reach the view model before the initial state and tab action below are
        // sent.
        viewModel.vendor = vendor
        val localizer = viewModel.stringLocalizer
        // Uses the view model's header when present; otherwise it builds a default one titled with
        // the localized past-orders string.
        val swimlaneHeader = viewModel.swimlaneHeader
            ?: SwimlaneHeader(0, 6, localizer.localize("NEXTGEN_DARKSTORES_DETAILS_SWIMLANE_PAST_ORDERS"), false, true)
        // Both tabs start with an item count of 0, and selectedIndex 1 makes "most frequent" the
        // initial tab.
        val categoryTabs = CategoryTabs(
            listOf(
                CategoryTab("swimlane,past_purchases_most_recent", localizer.localize("NEXTGEN_MOST_RECENT"), itemCount = 0),
                CategoryTab("swimlane,past_purchases_most_frequent", localizer.localize("NEXTGEN_MOST_FREQUENT"), itemCount = 0),
            ),
            1
        )
        viewModel.updateState(PastPurchasesState(categoryTabs, swimlaneHeader))
        // Dispatches a selection of that same index, so the view model loads tab 1 first.
        viewModel.onAction(PastPurchasesAction.SelectTab(categoryTabs.selectedIndex))

        ComposeViewContent.setThemedContent(binding.contentView) {
            PastPurchasesContent(viewModel = viewModel)
        }

        // Only VendorDetails screens trigger navigation; other emitted screens are ignored.
        EventCollector.collect(this, viewModel) { screen ->
            if (screen is PastPurchasesScreen.VendorDetails) {
                startActivity(
                    navigator.createIntent(this@PastPurchasesActivity, screen.vendor, searchRequestId)
                )
            }
        }

        if (!viewModel.isPaintedDoorEnabled) {
            // Each pages emission rebuilds the ViewPager fragments from the new category list, and
            // a page swipe is routed back to the view model as a child-page navigation.
            viewModel.pages.observe(this, ChangedCallbackObserver { categories ->
                binding.viewPager.setPageFragments(
                    onPageSelected = { pageIndex ->
                        viewModel.navigateParentToChildPage(pageIndex)
                    },
                    childFragmentManager = supportFragmentManager,
                    fragmentsList = mapPastPurchaseCategoryToPages(categories, stringLocalizer),
                )
            })

            viewModel.selectedPage.observe(this, ChangedCallbackObserver { selectedPageState ->
                handleSelectedPageState(
                    state = selectedPageState,
                    pageSelectionHandler = viewModel::navigateParentToChildPage,
                    stringLocalizer = stringLocalizer,
                    fragmentManager = supportFragmentManager,
                    containerId = R.id.vpPastPurchaseFeed,
                    lifecycle = lifecycle,
                )
            })
        }
    }

    /**
     * A missing icon id is passed as NO_ICON, and the painted-door and failure flags pick the
     * snackbar variant and tone.
     */
    fun showSnackbar(snackbar: SnackbarData) {
        SnackbarPresenter.show(
            snackbar.title,
            snackbar.iconResId ?: NO_ICON,
            binding.root,
            snackbar.subTitle,
            snackbar.clickAction,
            if (snackbar.isSnackbarPaintedDoor) SnackbarVariant.PaintedDoor else SnackbarVariant.Default,
            if (snackbar.isSnackbarFailure) SnackbarTone.Failure else SnackbarTone.Default,
        )
    }

    /**
     * Relaunches both cart watchers on every start and stores the jobs on the view model so onStop
     * can cancel them. Failures go to a handler bound to the same scope.
     */
    public override fun onStart() {
        super.onStart()
        if (!viewModel.isPaintedDoorEnabled) {
            val tag = "PastPurchasesViewModel"
            val exceptionHandler = ScopeExceptionHandler(viewModel.viewModelScope)

            viewModel.cartBadgeUpdateJob = viewModel.viewModelScope.launch(exceptionHandler) {
                viewModel.seeCartBadgeUpdate(tag)
            }

            viewModel.addToCartUpdateJob = viewModel.viewModelScope.launch(exceptionHandler) {
                viewModel.seeAddToCartInCart(tag)
            }
        }
    }

    public override fun onStop() {
        super.onStop()
        if (!viewModel.isPaintedDoorEnabled) {
            // The safe calls cover jobs that were never launched.
            viewModel.cartBadgeUpdateJob?.cancel()

            viewModel.addToCartUpdateJob?.cancel()
        }
    }

    /**
     * Tapping the cart bar only records a painted-door tap with SAVE status; it opens nothing.
     */
    private class CartInfoViewClickListener(private val context: PastPurchasesActivity) : CartButtonListener {
        public override fun onCartViewClick() {
            with(context) {
                viewModel.trackPaintedDoorTap(
                    tapPaintedDoorCTAStatus = TapPaintedDoorCTAStatus.SAVE
                )
            }
        }

        public override fun onCartViewClosed() {
            // no-op
        }
    }

    /**
     * Wraps a lambda as a LiveData Observer; equality and hash delegate to the lambda, so two
     * wrappers around the same lambda instance compare equal.
     */
    private class ChangedCallbackObserver<T>(private val callback: (T) -> Unit) : Observer<T> {
        override fun onChanged(value: T) {
            callback(value)
        }

        override fun equals(other: Any?): Boolean = other is ChangedCallbackObserver<*> && callback == other.callback

        override fun hashCode(): Int = callback.hashCode()
    }

    private companion object {
        /**
         * Icon id passed to the snackbar presenter when the snackbar data has no icon.
         */
        private const val NO_ICON: Int = 0
    }
}
