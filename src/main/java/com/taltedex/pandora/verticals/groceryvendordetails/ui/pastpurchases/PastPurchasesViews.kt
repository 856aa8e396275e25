/*
 * UI helpers for the past-purchases screen. A Compose header shows the vendor title, cart count
 * and category tabs, and forwards taps to PastPurchasesViewModel. ViewPager helpers build one
 * fragment per category, install them as pages and keep the selected page in step with state. A
 * scroll listener asks the same view model for more items once the grid's last item is visible.
 */
package com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases

import android.app.Activity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.taltedex.pandora.verticals.data.api.model.Vendor
import unnamed.CategoryTab
import unnamed.PastPurchasesAction
import unnamed.PastPurchasesViewModel
import unnamed.StringLocalizer
import unnamed.viewModelFactory

enum class SnackbarType { PAINTED_DOOR_FAILURE, ADD_TO_CART_WAREHOUSE_FAILURE, ADD_TO_CART_VALUE_EXCEPTION_FAILURE }

enum class TapPaintedDoorCTAStatus { SAVE }

sealed interface PastPurchasesScreen {
    class VendorDetails(val vendor: Vendor) : PastPurchasesScreen
}

@Composable
internal fun PastPurchasesContent(viewModel: PastPurchasesViewModel) {
    // Nothing is drawn until the view model has a state.
    val state = viewModel.state ?: return
    Column {
        // clickable comes before padding, so the padded area around the title also opens vendor
        // details.
        Text(
            state.swimlaneHeader.title,
            Modifier.clickable { viewModel.onAction(PastPurchasesAction.OpenVendorDetails) }.padding(16.dp),
        )
        Text("${viewModel.stringLocalizer.localize("NEXTGEN_VIEW_CART")}: ${viewModel.cartCount}", Modifier.padding(horizontal = 16.dp))
        // selectedIndex must be a valid index into tabs, because TabRow uses it to place its
        // indicator.
        TabRow(state.categoryTabs.selectedIndex) {
            state.categoryTabs.tabs.forEachIndexed { index, tab ->
                Tab(
                    selected = index == state.categoryTabs.selectedIndex,
                    onClick = { viewModel.onAction(PastPurchasesAction.SelectTab(index)) },
                    text = { Text(tab.title) },
                )
            }
        }
    }
}

/**
 * Makes one page fragment per category, in list order, all for the activity's vendor; a null
 * searchRequestId is passed as an empty string.
 */
internal fun PastPurchasesActivity.mapPastPurchaseCategoryToPages(categories: List<CategoryTab>, stringLocalizer: StringLocalizer) =
    categories.map { PastPurchaseFragment.create(supportFragmentManager, it.id, vendor, searchRequestId.orEmpty()) }

internal fun ViewPager.setPageFragments(onPageSelected: (Int) -> Unit, childFragmentManager: FragmentManager, fragmentsList: List<Fragment>) {
    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, and the others
    // are held at STARTED.
    adapter = object : FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = fragmentsList.size

        override fun getItem(position: Int) = fragmentsList[position]
    }
    // All page-change listeners on the pager are removed first, so repeated calls leave exactly
    // one, the one added below.
    clearOnPageChangeListeners()
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        // Forwards the selected index to the onPageSelected callback passed in.
        override fun onPageSelected(position: Int) = onPageSelected(position)
    })
}

/**
 * Moves the pager found under containerId to the page whose index is state.
 */
internal fun Activity.handleSelectedPageState(
    state: Int,
    pageSelectionHandler: (Int) -> Unit,
    stringLocalizer: StringLocalizer,
    fragmentManager: FragmentManager,
    containerId: Int,
    lifecycle: Lifecycle,
) {
    val pager = findViewById<ViewPager>(containerId)
    // The pager is assigned only when it shows a different page, so an unchanged state causes no
    // page change.
    if (pager.currentItem != state) pager.currentItem = state
}

/**
 * Asks the fragment's PastPurchasesViewModel for more items whenever a scroll leaves the grid's
 * last item visible.
 */
internal class PastPurchasesScrollListener(private val fragment: Fragment, private val layoutManager: GridLayoutManager) :
    RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // With 20 items, a last visible position of 19 loads more and 18 returns. With no items
        // both sides are -1, so loadMore is also called. It is called again on every further
        // scroll event while the end stays visible.
        if (layoutManager.findLastVisibleItemPosition() < layoutManager.itemCount - 1) return
        val factory = viewModelFactory(fragment.requireActivity().application)
        // Keyed on the fragment, ViewModelProvider returns the instance already in that fragment's
        // store, or builds one with App's factory the first time.
        ViewModelProvider(fragment, factory)[PastPurchasesViewModel::class.java].loadMore()
    }
}
