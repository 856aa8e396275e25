/*
 * Runs the past-purchases activity for a vendor. It checks that the Compose tabs and the ViewPager
 * select the same page and that saving the cart and tapping the header work. It also checks that
 * each page fragment lists, pages and retries purchases from the local stub service.
 */
package unnamed

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.recyclerview.widget.RecyclerView
import com.taltedex.pandora.verticals.R
import com.taltedex.pandora.verticals.data.api.model.Vendor
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.PastPurchaseFragment
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.PastPurchasesActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ServiceStub

@RunWith(RobolectricTestRunner::class)
class PastPurchasesTest {
    private fun launch(vendorCode: String) = Robolectric.buildActivity(
        PastPurchasesActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PastPurchasesActivity::class.java).putExtra("VENDOR_DATA", Vendor(vendorCode, "Shop")),
    ).setup().get()

    /**
     * Each page fragment gets its list through a filterType argument, so a page is found by
     * swimlane,past_purchases_ followed by the filter.
     */
    private fun PastPurchasesActivity.page(filter: String) = supportFragmentManager.fragments.filterIsInstance<PastPurchaseFragment>()
        .single { it.requireArguments().getString("filterType") == "swimlane,past_purchases_$filter" }.requireView()

    private fun rows(page: View) = page.findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun tabsAndPagerStayInStepAndCallbacksAct() {
        val activity = launch("shop")
        idle()
        val content = activity.binding.contentView
        val tabs = { nodes(content).filter { SemanticsProperties.Selected in it.config } }
        assertEquals(listOf("Most recent", "Most frequent"), tabs().map { it.text })
        // The second tab, Most frequent, starts selected, and the pager starts on page 1.
        assertEquals(listOf(false, true), tabs().map { it.config[SemanticsProperties.Selected] })
        val pager = activity.binding.viewPager
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)

        // Tapping a tab moves the pager, and moving the pager selects the matching tab again.
        click(tabs()[0])
        idle()
        assertEquals(0, pager.currentItem)
        pager.currentItem = 1
        idle()
        assertEquals(listOf(false, true), tabs().map { it.config[SemanticsProperties.Selected] })

        (activity.application as App).cart.add("1")
        // With one product in the cart, confirming the save shows the saved snackbar.
        activity.onSaveCartConfirmed()
        idle()
        assertEquals("Your cart was saved", activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())

        // The header opens vendor details for the same vendor.
        click(nodes(content).withText("Your past orders"))
        idle()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PastPurchasesNavigator.ACTION_VENDOR_DETAILS, started.action)
        assertEquals("shop", started.getParcelableExtra<Vendor>("VENDOR_DATA")!!.code)
    }

    @Test
    fun pagesListPurchasesLoadMoreAndRetryFromTheEmptyState() {
        val activity = launch("shop")
        val frequent = activity.page("most_frequent")
        // No stub is running yet, so the load fails, the empty state shows and the list is hidden.
        waitUntil { frequent.findViewById<View>(R.id.emptyState).visibility == View.VISIBLE }
        assertEquals(View.GONE, rows(frequent).visibility)

        ServiceStub().use {
            frequent.findViewById<View>(R.id.emptyStateAction).performClick()
            // In most-frequent order, products bought six times come first, most recent first. So
            // Product 29 leads the first page of 20: it was last bought on day 290 and costs 1 +
            // 29 % 5 = 5.
            waitUntil { rows(frequent).adapter!!.itemCount == 20 }
            assertEquals("Product 29\n5.00", (rows(frequent).getChildAt(0) as TextView).text)
            // Scrolling to the last row loads page 1, which holds the remaining 10 products.
            rows(frequent).scrollToPosition(19)
            waitUntil { rows(frequent).adapter!!.itemCount == 30 }
            activity.binding.viewPager.currentItem = 0
            val recent = activity.page("most_recent")
            waitUntil { rows(recent).childCount > 0 }
            // Most-recent order starts with Product 30, last bought on day 300 and priced 1 + 30 %
            // 5 = 1.
            assertEquals("Product 30\n1.00", (rows(recent).getChildAt(0) as TextView).text)
            with(activity.supportFragmentManager) {
                val page = fragments.first { it.view == recent }
                // Detaching and attaching rebuilds the page's view, which must show rows again.
                beginTransaction().detach(page).commitNow()
                beginTransaction().attach(page).commitNow()
                waitUntil { rows(page.requireView()).childCount > 0 }
            }

            // Vendor none has no history in the stub, so even a successful call ends in the empty
            // state.
            val none = launch("none").page("most_frequent")
            waitUntil { none.findViewById<View>(R.id.emptyState).visibility == View.VISIBLE }
        }
    }
}
