/*
 * Shows the wallet's feature-info and card bottom sheets on a launcher activity. It checks their
 * content, expansion and dismissal, and the card calls made against the local stub service.
 */
package unnamed

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.taltedex.wallet.home.featureinfo.WalletHomeFeatureInfoBottomSheetFragment
import com.taltedex.wallet.setting.card.WalletSettingCardPrimaryBottomSheetFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.ServiceStub

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * A fresh launcher activity is built for each test, since JUnit creates a new instance for
     * each test method.
     */
    private val activity = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
    private val fragments = activity.supportFragmentManager

    @Test
    fun featureInfoSheetShowsItsSpecExpandedAndItsButtonClosesIt() {
        val sheet = WalletHomeFeatureInfoBottomSheetFragment()
        sheet.arguments = bundleOf("spec" to FeatureAnnUiModel("Pay later", "Split your bill", "Got it"))
        sheet.show(fragments, "info")
        idle()
        assertEquals(listOf("Pay later", "Split your bill", "Got it"), texts(sheet.requireView()))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, (sheet.requireDialog() as BottomSheetDialog).behavior.state)
        click(nodes(sheet.requireView()).withText("Got it"))
        idle()
        assertNull(fragments.findFragmentByTag("info"))
    }

    @Test
    fun cardSheetFetchesUnlessDeletingAndChoosesThePrimaryCard() = ServiceStub().use {
        // Taken from the activity's store with the app's factory, so this is the instance held for
        // the activity.
        val viewModel = ViewModelProvider(activity, (activity.application as App).viewModelFactory)[WalletSettingViewModel::class.java]
        // Created through the fragment factory so that the app's factory builds the sheet.
        // savedTokens is always empty, so any card the sheet shows must have been fetched.
        fun open(idToDelete: String) = (fragments.fragmentFactory.instantiate(javaClass.classLoader!!, WalletSettingCardPrimaryBottomSheetFragment::class.java.name) as DialogFragment)
            .apply { arguments = bundleOf("savedTokens" to arrayListOf<String>(), "idToDelete" to idToDelete) }
        open("master").show(fragments, "delete")
        // Uses a fixed wait rather than waitUntil, because the check is that no fetch happens
        // while a deletion is requested.
        repeat(10) { idle(); Thread.sleep(10) }
        assertNull(viewModel.walletSettingSavedTokenState.value)

        val sheet = open("")
        sheet.show(fragments, "cards")
        waitUntil { "Visa 4242" in texts(sheet.requireView()) }
        // Primary follows only the card the stub marks as primary.
        assertEquals(listOf("Visa 4242", "Primary", "Delete", "Mastercard 4444", "Delete"), texts(sheet.requireView()))
        click(nodes(sheet.requireView()).withText("Mastercard 4444"))
        // Choosing Mastercard makes it primary in the stub and closes the sheet.
        waitUntil { viewModel.walletSettingSavedTokenState.value!!.single { it.primary }.id == "master" }
        assertNull(fragments.findFragmentByTag("cards"))
    }
}
