/*
 * Shared helpers: fragment property delegates over the arguments bundle and the view lifecycle,
 * Compose and snackbar helpers, and string lookup by resource name. It also holds a JSON-over-HTTP
 * client, the in-memory cart with its outcome stream, a LiveData event wrapper, analytics, and
 * routes back to App's single view model factory. The cart is the main shared state: add and save
 * emit outcomes that CartUpdateLifecycleObserver turns into screen events.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.properties.Delegates
import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext

/**
 * A marker annotation with no members; FragmentMarker is another name for it.
 */
annotation class InjectableFragment
typealias FragmentMarker = InjectableFragment

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> boundArgument() = object : ReadWriteProperty<Fragment, T> {
    // requireArguments throws IllegalStateException before any value was set. The cast is
    // unchecked, so a wrong stored type surfaces as ClassCastException where the value is used.
    override fun getValue(thisRef: Fragment, property: KProperty<*>) = thisRef.requireArguments().get(property.name) as T

    // Creates the arguments bundle on the first write; bundleOf throws IllegalArgumentException
    // for a value type a Bundle cannot hold.
    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) =
        (thisRef.arguments ?: Bundle().also { thisRef.arguments = it }).putAll(bundleOf(property.name to value))
}

/**
 * A read-only view of the same delegate, returning what boundArgument stored under the property
 * name.
 */
fun <T> argument(): ReadOnlyProperty<Fragment, T> = boundArgument()

fun <T> fragmentArgument(fragment: Fragment): ReadOnlyProperty<Fragment, T> = boundArgument()

/**
 * Caches a lazily created value and drops it whenever the fragment's view lifecycle owner changes,
 * so the first read after a view is created or destroyed builds a new one.
 */
fun <T : Any> autoCleared(fragment: Fragment, create: () -> T) = object : ReadOnlyProperty<Fragment, T> {
    private var value: T? = null

    init {
        // observeForever also fires at once if the LiveData already holds a value.
        fragment.viewLifecycleOwnerLiveData.observeForever { value = null }
    }

    override fun getValue(thisRef: Fragment, property: KProperty<*>) = value ?: create().also { value = it }
}

/**
 * Reading before the first assignment throws IllegalStateException.
 */
fun <T : Any> viewBinding() = Delegates.notNull<T>()

/**
 * Wraps the content in MaterialTheme so composables inside get Material 3 theme values.
 */
fun ComposeView.setComposeContent(content: @Composable () -> Unit) = setContent { MaterialTheme { content() } }

object ComposeViewContent {
    fun setThemedContent(view: ComposeView, content: @Composable () -> Unit) = view.setComposeContent(content)
}

fun Fragment.composeView(content: @Composable () -> Unit) = ComposeView(requireContext()).apply { setComposeContent(content) }

/**
 * Icon id 0 means no icon; the Default variant and tone give a long-duration snackbar with no tint
 * and no click action.
 */
fun View.showSnackBar(text: String) =
    SnackbarPresenter.show(text, 0, this, null, null, SnackbarVariant.Default, SnackbarTone.Default)

interface StringProvider {
    fun getString(key: String): String
}

class StringLocalizer(private val context: Context) : StringProvider {
    /**
     * Looks a string resource up by name at runtime; if no string has that name, getIdentifier
     * returns 0 and getString throws Resources.NotFoundException.
     */
    fun localize(key: String): String = context.getString(context.resources.getIdentifier(key, "string", context.packageName))

    override fun getString(key: String) = localize(key)
}

class DataProvider(private val baseUrl: String, private val gson: Gson = Gson()) {
    /**
     * Runs on Dispatchers.IO; the URL is baseUrl followed directly by path, with no separator
     * added.
     */
    suspend fun <T> call(path: String, body: Any?, type: Class<T>): T = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        if (body != null) {
            // Enabling output makes HttpURLConnection send a POST with the JSON body; a null body
            // leaves it a GET.
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.writer().use { gson.toJson(body, it) }
        }
        // Reading responseCode sends the request. Any code other than 200, other 2xx codes
        // included, becomes an IOException naming the path and code.
        if (connection.responseCode != HttpURLConnection.HTTP_OK) throw IOException("$path: HTTP ${connection.responseCode}")
        // Gson parses the reply into type, using the @JsonName keys.
        connection.inputStream.reader().use { gson.fromJson(it, type) }
    }
}
typealias VendorRepository = DataProvider

enum class CartOutcome { UPDATED, SAVED, PAINTED_DOOR_FAILURE }

class AppCart {
    /**
     * Maps a product id string to its quantity; each change assigns a new map, so the StateFlow
     * emits a new value.
     */
    val items = MutableStateFlow<Map<String, Int>>(emptyMap())
    /**
     * No replay, so outcomes emitted while nothing collects are lost. While collectors exist and
     * 16 outcomes are already buffered, tryEmit returns false and drops the new one.
     */
    val outcomes = MutableSharedFlow<CartOutcome>(extraBufferCapacity = 16)
    var warehouseId: Int? = null

    fun add(productId: String) {
        // + binds tighter than to, so this stores the old count plus one: an absent id becomes 1,
        // and a map holding "7" with count 2 ends with count 3.
        items.value += productId to (items.value[productId] ?: 0) + 1
        outcomes.tryEmit(CartOutcome.UPDATED)
    }

    /**
     * Saving an empty cart emits PAINTED_DOOR_FAILURE; any other cart emits SAVED.
     */
    fun save() = outcomes.tryEmit(if (items.value.isEmpty()) CartOutcome.PAINTED_DOOR_FAILURE else CartOutcome.SAVED)
}

/**
 * Callers publish through this class but observe only the read-only LiveData; an observer added
 * later still receives the last published value.
 */
class Events<T> {
    private val data = MutableLiveData<T>()

    fun publish(value: T) {
        // setValue must run on the main thread, and active observers are notified before it
        // returns.
        data.value = value
    }

    fun events(): LiveData<T> = data

    fun clear() {
        // Publishes null, which active observers receive like any other value.
        data.value = null
    }
}

class AnalyticsTracker(private val sink: EventSink<TrackingEvent>) {
    /**
     * The pairs become a map, so a repeated key keeps its last value.
     */
    fun track(name: String, vararg properties: Pair<String, Any>) = sink.send(AnalyticsEvent(name, mapOf(*properties)))
}
typealias PastPurchasesTracker = AnalyticsTracker

/**
 * Throws ClassCastException unless the application is App; every helper below returns that same
 * single factory.
 */
fun viewModelFactory(application: Application): ViewModelProvider.Factory = (application as App).viewModelFactory

fun createViewModelFactory(application: Application, name: String, owner: Application) = viewModelFactory(application)

object ViewModelFactoryProvider {
    fun factoryFor(activity: Activity, name: String) = viewModelFactory(activity.application)
}
