/*
 * Helpers for the marketing initializer and for tracking: conditional map puts, SharedPreferences
 * access, GPS state, the initializer contract that App runs, and tracking event types sent through
 * EventSink.
 */
package unnamed

import android.content.SharedPreferences
import android.location.LocationManager

object Maps {
    fun putIfNotNull(map: MutableMap<String, Any>, key: String, value: Any?) {
        // A null value leaves any existing entry for the key unchanged.
        if (value != null) map[key] = value
    }
}

class LocalStorage(private val preferences: SharedPreferences) {
    /**
     * Returns null when the key is absent; getString throws ClassCastException if the key holds a
     * value that is not a string.
     */
    fun get(key: String): String? = preferences.getString(key, null)

    /**
     * apply changes the in-memory preferences at once and writes them to disk in the background.
     */
    fun remove(key: String) = preferences.edit().remove(key).apply()
}

class GpsStatusProvider(private val locationManager: LocationManager) {
    fun status() = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) Status.ENABLED else Status.DISABLED

    enum class Status {
        ENABLED, DISABLED;

        /**
         * The lowercased name, so ENABLED gives "enabled".
         */
        fun value() = name.lowercase()
    }
}

enum class Priority { NORMAL }

interface AppInitializer {
    val priority: Priority
    val isEnabled: Boolean
    fun initialize()
}

open class TrackingEvent(val name: String, val properties: Map<String, Any>) {
    /**
     * Gives the name followed by the map, such as cross_sell_add_product {partner=Cafe}; App logs
     * every event in this form.
     */
    override fun toString() = "$name $properties"
}

class AnalyticsEvent(name: String, properties: Map<String, Any>) : TrackingEvent(name, properties)

enum class TrackingChannel { DEFAULT }

object TrackingEvents {
    /**
     * A null properties map becomes an empty one.
     */
    fun create(name: String, origin: TrackingChannel, destination: TrackingChannel, properties: Map<String, Any>?) = TrackingEvent(name, properties.orEmpty())
}

fun interface EventSink<T> {
    fun send(event: T)
}
