/*
 * Application class that builds and holds the app's shared objects: one cart, data provider,
 * string localizer and analytics tracker. A single view model factory and a per-activity fragment
 * factory create view models and fragments with these objects. Before each PastPurchasesActivity
 * is created, its dependencies are assigned as properties. onCreate also runs the enabled app
 * initializers in priority order.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.taltedex.crosssell.cart.restaurants.CrossSellCartListFragment
import com.taltedex.crosssell.cart.restaurants.CrossSellCartViewModel
import com.taltedex.marketing.launch.MarketingAppLaunchCallbackInitializer
import com.taltedex.pandora.verticals.R
import com.taltedex.pandora.verticals.cart.CartUpdateLifecycleObserver
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.PastPurchaseFragment
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.PastPurchasesActivity
import com.taltedex.wallet.setting.card.WalletSettingCardPrimaryBottomSheetFragment
import kotlinx.coroutines.MainScope

class App : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * Tracking events are only logged, at info level under EVENTS_TAG, in the form given by
     * TrackingEvent.toString.
     */
    val eventSink = EventSink<TrackingEvent> { Log.i(EVENTS_TAG, it.toString()) }
    /**
     * The one cart shared by cross-sell, past purchases and the cart observer, so an add made
     * anywhere is seen by all of them.
     */
    val cart = AppCart()
    val strings by lazy { StringLocalizer(this) }
    /**
     * Built on first use from the service base URL resource; DataProvider joins that URL to
     * request paths by plain concatenation.
     */
    val dataProvider by lazy { DataProvider(getString(R.string.service_base_url)) }
    val analytics = AnalyticsTracker(eventSink)

    /**
     * Only two view model classes are named here; every other requested class is answered with a
     * WalletSettingViewModel.
     */
    val viewModelFactory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>) = when (modelClass) {
            CrossSellCartViewModel::class.java -> CrossSellCartViewModel(dataProvider, cart)
            // painted_door_enabled is read from resources each time a PastPurchasesViewModel is
            // created.
            PastPurchasesViewModel::class.java -> PastPurchasesViewModel(
                dataProvider, cart, analytics, strings, resources.getBoolean(R.bool.painted_door_enabled)
            )
            else -> WalletSettingViewModel(dataProvider)
        } as T
    }

    override fun onCreate() {
        super.onCreate()
        // Registering here makes onActivityPreCreated run for each activity created after this
        // point.
        registerActivityLifecycleCallbacks(this)
        // Initializers whose isEnabled is false are skipped. sortedBy is stable, so initializers
        // with equal priority run in list order.
        listOf<AppInitializer>(
            MarketingAppLaunchCallbackInitializer(
                this,
                LocalStorage(getSharedPreferences(PREFERENCES, MODE_PRIVATE)),
                GpsStatusProvider(getSystemService(LocationManager::class.java)),
                eventSink,
                MainScope(),
            )
        ).filter { it.isEnabled }.sortedBy { it.priority }.forEach { it.initialize() }
    }

    override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The fragment factory has to be set before the activity's onCreate, because the fragment
        // manager uses it while restoring fragments there.
        if (activity is FragmentActivity) activity.supportFragmentManager.fragmentFactory = AppFragmentFactory(activity)
        // Assigned before PastPurchasesActivity.onCreate runs, so these are usable from onCreate
        // on; each activity instance gets its own navigator, cart observer and disclaimer router.
        if (activity is PastPurchasesActivity) with(activity) {
            vendorRepository = dataProvider
            navigator = PastPurchasesNavigator()
            cartUpdateLifecycleObserver = CartUpdateLifecycleObserver(cart)
            analyticsTracker = analytics
            stringLocalizer = strings
            disclaimerRouter = DisclaimerRouter()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    /**
     * Inner, so it can reach App's shared objects; it keeps the activity so the wallet sheet's
     * view model can come from that activity's store.
     */
    private inner class AppFragmentFactory(private val activity: FragmentActivity) : FragmentFactory() {
        /**
         * Any class not listed falls back to the default FragmentFactory, which needs a public
         * no-argument constructor.
         */
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            when (loadFragmentClass(classLoader, className)) {
                CrossSellCartListFragment::class.java -> CrossSellCartListFragment(strings, dataProvider, CartTracker(analytics))
                PastPurchaseFragment::class.java ->
                    PastPurchaseFragment(analytics, Router(cart), PastPurchasesNavigator(), AdapterRegistrar(), ImageLoader(), strings)
                // Uses the activity's store, so the sheet gets the same view model that the
                // CardActions callbacks use.
                WalletSettingCardPrimaryBottomSheetFragment::class.java ->
                    WalletSettingCardPrimaryBottomSheetFragment(ViewModelProvider(activity, viewModelFactory)[WalletSettingViewModel::class.java])
                else -> super.instantiate(classLoader, className)
            }
    }

    companion object {
        /**
         * EVENTS_TAG is the log tag for tracking events; PREFERENCES names the SharedPreferences
         * file handed to the marketing initializer.
         */
        const val EVENTS_TAG = "AppEvents"
        const val PREFERENCES = "marketing"
    }
}

class LauncherActivity : AppCompatActivity()
