/*
 * Drives the cross-sell cart list against the local stub service. The first load fails and offers
 * Retry; after Retry the list shows offers. The test then adds products and checks the cart, toast
 * and events, and finally checks the fragment's handling of an activity result.
 */
package unnamed

import android.widget.TextView
import androidx.core.os.bundleOf
import com.taltedex.crosssell.cart.restaurants.CrossSellCartListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.ServiceStub

@RunWith(RobolectricTestRunner::class)
class CrossSellTest {
    @Test
    fun cartListLoadsFromTheServiceAddsAndRetries() {
        val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // The cart already holds products 1 to 25, so the stub offers only 26 to 30.
        val info = CrossSellCartInfo(listOf(CartPartner("shop", "Shop", (1..25).toList(), 40.0)), 52.5, 13.4, "de", 1, "brand", "GE_DE")
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CrossSellCartListFragment::class.java, bundleOf("info" to info)).commitNow()
        val view = activity.findViewById<android.view.View>(android.R.id.content)
        // No stub is running yet, so the first load fails and shows Retry.
        waitUntil { "Retry" in texts(view) }

        ServiceStub().use {
            click(nodes(view).withText("Retry"))
            waitUntil { "Shop" in texts(view) }
            assertEquals((26..30).map { "Product $it" }, texts(view).filter { it.startsWith("Product") })

            // Each Add button is found as the first Add node after its product's name.
            click(nodes(view).dropWhile { it.text != "Product 26" }.withText("Add"))
            // Product 30 is sold out in the stub, so only 26 reaches the cart. A toast names the
            // shop, and the events show two adds but only one success.
            click(nodes(view).dropWhile { it.text != "Product 30" }.withText("Add"))
            idle()
            val app = activity.application as App
            assertEquals(mapOf("26" to 1), app.cart.items.value)
            assertEquals("Sold out at Shop", ShadowToast.getTextOfLatestToast())
            assertEquals(
                listOf("cross_sell_add_product", "cross_sell_add_product_success", "cross_sell_add_product"),
                ShadowLog.getLogsForTag(App.EVENTS_TAG).map { it.msg.substringBefore(' ') }.filter { it.startsWith("cross_sell") },
            )
        }
        activity.supportFragmentManager.fragments.single().onActivityResult(9001, -2, null)
        idle()
        assertEquals("This product has no allergens", view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
    }
}
