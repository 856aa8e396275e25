/*
 * Support code for the past-purchases screen: state and action types, snackbar display, listener
 * contracts, navigation to vendor details, and a plain RecyclerView list. ItemSource is the hub of
 * that list. ItemListAdapter installs itself as its onChanged callback and renders its items, and
 * Router installs an onClick that adds the tapped item to AppCart. setItems swaps the data and
 * triggers a full redraw. A source holds one callback of each kind, so the last adapter or router
 * attached wins.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.snackbar.Snackbar
import com.taltedex.pandora.verticals.R
import com.taltedex.pandora.verticals.cart.ui.CartInfoView
import com.taltedex.pandora.verticals.data.api.model.Vendor
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.PastPurchasesActivity
import com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases.PastPurchasesScreen
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the activity's root layout, Compose content, cart button and category pager.
 */
class ActivityPastPurchasesBinding(
    val root: ConstraintLayout,
    val contentView: ComposeView,
    val cartInfoView: CartInfoView,
    val viewPager: ViewPager,
)

data class CategoryTab(val id: String, val title: String, val itemCount: Int)

/**
 * selectedIndex indexes into tabs; PastPurchasesContent uses it both for TabRow's indicator and to
 * mark the selected tab.
 */
data class CategoryTabs(val tabs: List<CategoryTab>, val selectedIndex: Int)

data class SwimlaneHeader(val position: Int, val itemLimit: Int, val title: String, val showSeeAll: Boolean, val isVisible: Boolean)

data class PastPurchasesState(val categoryTabs: CategoryTabs, val swimlaneHeader: SwimlaneHeader)

/**
 * The taps PastPurchasesContent sends to the view model: selecting a tab by index, or opening
 * vendor details.
 */
sealed interface PastPurchasesAction {
    class SelectTab(val index: Int) : PastPurchasesAction
    object OpenVendorDetails : PastPurchasesAction
}

class AcceptedDisclaimer(val id: String)

class CartButtonData(val addToCart: Boolean, val saveCart: Boolean)

class ScreenContext(val screenName: String, val screenType: String)

data class SnackbarData(
    val title: String,
    val iconResId: Int? = null,
    val subTitle: String? = null,
    val clickAction: (() -> Unit)? = null,
    val isSnackbarPaintedDoor: Boolean = false,
    val isSnackbarFailure: Boolean = false,
)

enum class SnackbarVariant { Default, PaintedDoor }

enum class SnackbarTone { Default, Failure }

object SnackbarPresenter {
    fun show(
        title: String,
        iconResId: Int,
        view: View,
        subTitle: String?,
        clickAction: (() -> Unit)?,
        variant: SnackbarVariant,
        tone: SnackbarTone,
    ) {
        // The subtitle goes on a second line and is left out when null: title Saved with subtitle
        // 2 items gives two lines, and Saved with null gives one.
        val snackbar = Snackbar.make(view, listOfNotNull(title, subTitle).joinToString("\n"), Snackbar.LENGTH_LONG)
        // Painted-door snackbars stay on screen until dismissed or replaced.
        if (variant == SnackbarVariant.PaintedDoor) snackbar.duration = Snackbar.LENGTH_INDEFINITE
        if (tone == SnackbarTone.Failure) snackbar.setBackgroundTint(Color.RED)
        // The whole snackbar view becomes the click target.
        if (clickAction != null) snackbar.view.setOnClickListener { clickAction() }
        // The icon is drawn before the text; id 0 draws none.
        snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
            .setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0)
        snackbar.show()
    }
}

interface SaveCartDialogListener {
    fun onSaveCartConfirmed()
    fun onSaveCartDismissed()
}

interface DisclaimerListener {
    fun onDisclaimersAccepted(acceptedDisclaimers: List<AcceptedDisclaimer>, isCartEmpty: Boolean)
    fun onDisclaimerDismissed()
}

interface CartButtonListener {
    fun onCartViewClick()
    fun onCartViewClosed()
}

interface ValueConsumer<T> {
    fun accept(value: T)
}

interface ViewPagerListener {
    fun onPageScrolled(positionOffset: Float, positionOffsetPixels: Int)
    fun onPageSelected(position: Int)
    fun onPageScrollStateChanged(state: Boolean)
    fun onWarehouseSelected(warehouseId: Int)
}

class DisclaimerRouter

class AdapterRegistrar

class ImageLoader

typealias Navigator = PastPurchasesNavigator
typealias ResourceProvider = StringLocalizer

/** The intent of the vendor-details screen, which lies outside this app's files. */
class PastPurchasesNavigator {
    /**
     * An implicit intent with only an action set, so the system resolves which activity handles
     * it. The vendor travels as a Parcelable extra, and searchRequestId may be null.
     */
    fun createIntent(context: Context, vendor: Vendor, searchRequestId: String?) = Intent(ACTION_VENDOR_DETAILS)
        .putExtra("VENDOR_DATA", vendor)
        .putExtra("SEARCH_REQUEST_ID_DATA", searchRequestId)

    companion object {
        const val ACTION_VENDOR_DETAILS = "com.taltedex.action.VENDOR_DETAILS"
    }
}

object EventCollector {
    /**
     * Both observers use the activity as lifecycle owner, so events reach it only while it is at
     * least STARTED, and observation stops when it is destroyed.
     */
    fun collect(activity: PastPurchasesActivity, viewModel: PastPurchasesViewModel, onScreen: (PastPurchasesScreen) -> Unit) {
        viewModel.screens.events().observe(activity) { onScreen(it) }
        viewModel.snackbars.events().observe(activity) { activity.showSnackbar(it) }
    }
}

object FragmentTransactions {
    fun removeFragment(activity: FragmentActivity, tag: String, enterAnim: Int, exitAnim: Int) {
        // Does nothing when no fragment has this tag.
        val fragment = activity.supportFragmentManager.findFragmentByTag(tag) ?: return
        // commit runs asynchronously and throws IllegalStateException if called after the activity
        // has saved its state.
        activity.supportFragmentManager.beginTransaction().setCustomAnimations(enterAnim, exitAnim).remove(fragment).commit()
    }
}

object ViewLookup {
    fun findChildById(id: Int, view: View): View? = view.findViewById(id)
}

/**
 * Logs each uncaught coroutine exception at error level, naming the scope by its toString.
 */
fun ScopeExceptionHandler(scope: CoroutineScope) = CoroutineExceptionHandler { _, e -> Log.e("ScopeExceptionHandler", "failed in $scope", e) }

fun enableEdgeToEdge(activity: ComponentActivity) = activity.enableEdgeToEdge()

/**
 * Resolves a theme attribute, following references, and returns its raw data, which for a color
 * attribute is the ARGB value; an attribute the theme lacks leaves data at 0.
 */
fun Context.getColorFromAttr(attr: Int) = TypedValue().also { theme.resolveAttribute(attr, it, true) }.data

data class ListItem(val id: String, val name: String, val price: Double)

/**
 * items changes only through setItems, which calls onChanged after replacing the list.
 */
class ItemSource<T> {
    var items: List<T> = emptyList()
        private set
    /**
     * One slot each: ItemListAdapter sets onChanged and Router sets onClick, replacing any earlier
     * values.
     */
    var onChanged: () -> Unit = {}
    var onClick: (T) -> Unit = {}

    fun setItems(items: List<T>) {
        this.items = items
        onChanged()
    }
}

class ItemListAdapter(private val source: ItemSource<ListItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    init {
        // Every change in the source triggers a full rebind, because notifyDataSetChanged carries
        // no positions.
        source.onChanged = ::notifyDataSetChanged
    }

    override fun getItemCount() = source.items.size

    /**
     * Each row is a bare TextView built in code, which is why binding casts itemView back to
     * TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(TextView(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row shows name and price on two lines, so Milk at 1.5 reads Milk, then 1.50.
        val item = source.items[position]
        (holder.itemView as TextView).text = "${item.name}\n%.2f".format(item.price)
        // The listener captures the item bound now; the rebind after setItems installs a new one.
        holder.itemView.setOnClickListener { source.onClick(item) }
    }

    companion object {
        fun of(source: ItemSource<ListItem>) = ItemListAdapter(source)
    }
}

class Router(private val cart: AppCart) {
    fun attach(source: ItemSource<ListItem>) {
        // Each tap adds the item's id to the shared cart, which raises its quantity and emits
        // UPDATED for CartUpdateLifecycleObserver.
        source.onClick = { cart.add(it.id) }
    }
}

class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    /**
     * Every side gets spacing, so neighbouring items end up two spacings apart: 8 px gives 16 px
     * between items and 8 px at the list edges.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
        outRect.set(spacing, spacing, spacing, spacing)
}

class EmptyStateView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * The child with id emptyStateAction must already be inflated; otherwise the call fails with a
     * NullPointerException.
     */
    fun setPrimaryActionButtonClickListener(listener: () -> Unit) =
        findViewById<View>(R.id.emptyStateAction).setOnClickListener { listener() }
}
