/*
 * Backs the past-purchases screen. Tab and page selection are held in Compose-observable state,
 * with LiveData mirrors for view observers, and navigation and snackbars go out as one-shot
 * events. Purchases are fetched page by page from the repository into LiveData. loadPastPurchases
 * must run first: it stores the vendor and filter that load, refresh and loadMore reuse. Two
 * suspend collectors follow the cart: one keeps the badge count, and the other turns each later
 * cart change into a basketUpdates event.
 */
package unnamed

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.taltedex.pandora.verticals.data.api.model.Vendor
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.PastPurchasesScreen
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.SnackbarType
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.TapPaintedDoorCTAStatus
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class PastPurchasesViewModel(
    private val repository: VendorRepository,
    private val cart: AppCart,
    private val tracker: PastPurchasesTracker,
    val stringLocalizer: StringLocalizer,
    val isPaintedDoorEnabled: Boolean,
) : ViewModel() {
    /**
     * Must be assigned before OpenVendorDetails is handled, otherwise reading it throws.
     */
    lateinit var vendor: Vendor
    var state by mutableStateOf<PastPurchasesState?>(null)
        private set
    val swimlaneHeader get() = state?.swimlaneHeader
    val pages = MutableLiveData<List<CategoryTab>>()
    val selectedPage = MutableLiveData<Int>()
    val screens = Events<PastPurchasesScreen>()
    val snackbars = Events<SnackbarData>()
    val acceptedDisclaimers = Events<List<String>>()
    var cartCount by mutableIntStateOf(0)
        private set
    var shouldRefreshCart = false
    var cartBadgeUpdateJob: Job? = null
    var addToCartUpdateJob: Job? = null

    /**
     * Replaces the whole state and republishes its tab list, so LiveData observers of pages see
     * the same tabs as Compose readers of state.
     */
    fun updateState(newState: PastPurchasesState) {
        state = newState
        pages.value = newState.categoryTabs.tabs
    }

    fun onAction(action: PastPurchasesAction) = when (action) {
        is PastPurchasesAction.SelectTab -> navigateParentToChildPage(action.index)
        PastPurchasesAction.OpenVendorDetails -> screens.publish(PastPurchasesScreen.VendorDetails(vendor))
    }

    fun navigateParentToChildPage(index: Int) {
        state = state?.run { copy(categoryTabs = categoryTabs.copy(selectedIndex = index)) }
        // Writes only on change, so observers are not notified again when the pager already shows
        // this page.
        if (selectedPage.value != index) selectedPage.value = index
    }

    fun selectWarehouse(warehouseId: Int, vendorCode: String?) {
        cart.warehouseId = warehouseId
    }

    fun updateCartButton(addToCart: Boolean, saveCart: Boolean) =
        tracker.track("cart_button_updated", "addToCart" to addToCart, "saveCart" to saveCart)

    fun onSaveCartResult(confirmed: Boolean) {
        tracker.track("save_cart_result", "confirmed" to confirmed)
        if (confirmed) cart.save()
    }

    fun trackPaintedDoorTap(tapPaintedDoorCTAStatus: TapPaintedDoorCTAStatus) =
        tracker.track("painted_door_tap", "status" to tapPaintedDoorCTAStatus.name)

    /**
     * The localization key is the enum name behind a NEXTGEN_ prefix, and every snackbar sent from
     * here is flagged as a failure.
     */
    fun showSnackbar(type: SnackbarType) =
        snackbars.publish(SnackbarData(stringLocalizer.localize("NEXTGEN_${type.name}"), isSnackbarFailure = true))

    suspend fun seeCartBadgeUpdate(tag: String) {
        cart.items.collect {
            Log.d(tag, "cart badge $it")
            // The badge counts total quantity, not distinct products: items {"26" to 1, "3" to 2}
            // give 3.
            cartCount = it.values.sum()
            shouldRefreshCart = false
        }
    }

    /**
     * Skips the first emission, so only cart changes made after collection starts publish a basket
     * update.
     */
    suspend fun seeAddToCartInCart(tag: String) = cart.items.drop(1).collect {
        Log.d(tag, "basket $it")
        basketUpdates.publish(Unit)
    }

    val basketUpdates = Events<Unit>()
    val pastPurchases = MutableLiveData<List<ListItem>>()
    val isEmpty = pastPurchases.map { it.isEmpty() }
    val isListVisible = isEmpty.map { !it }
    val isLoadingMore = MutableLiveData(false)
    val loadedPageCount = MutableLiveData(0)
    private var query: Pair<Vendor, String>? = null
    private var hasMore = false
    private var loadJob: Job? = null

    fun loadPastPurchases(vendor: Vendor, filterType: String) {
        query = vendor to filterType
        // Starts the basket collector once per view model, however often loading is restarted.
        if (addToCartUpdateJob == null) addToCartUpdateJob = viewModelScope.launch { seeAddToCartInCart("PastPurchaseFragment") }
        load(0)
    }

    fun refresh() {
        if (query != null) load(0)
    }

    fun loadMore() {
        // Pages are zero-based and loadedPageCount counts them, so the count is also the next page
        // index: after page 0 the count is 1 and page 1 is requested. Nothing happens while a load
        // runs or after a short page.
        if (hasMore && isLoadingMore.value != true) load(loadedPageCount.value ?: 0)
    }

    private fun load(page: Int) {
        val (vendor, filterType) = query ?: return
        // Only the newest load is kept running, so a refresh and an earlier load-more do not both
        // write the list.
        loadJob?.cancel()
        isLoadingMore.value = true
        loadJob = viewModelScope.launch {
            val body = mapOf("vendor_code" to vendor.code, "filter_type" to filterType, "page" to page, "size" to PAGE_SIZE)
            val items = try {
                repository.call("past-purchases", body, Array<ListItem>::class.java).toList()
            } catch (e: IOException) {
                // A network failure counts as an empty page, so a failed first page shows the
                // empty state and stops paging.
                emptyList()
            }
            // Page 0 replaces the list and later pages append to it: 20 items, then 10, give 30
            // items and a page count of 2.
            val all = if (page == 0) items else pastPurchases.value.orEmpty() + items
            // Only a full page allows another load: 20 of 20 keeps paging, and 10 of 20 ends it.
            hasMore = items.size == PAGE_SIZE
            pastPurchases.value = all
            loadedPageCount.value = page + 1
            isLoadingMore.value = false
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
