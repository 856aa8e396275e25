package unnamed

import android.content.SharedPreferences
import android.location.LocationManager

/** Puts the value under the key only when there is one. */
object a06 {
    fun B(map: MutableMap<String, Any>, key: String, value: Any?) {
        if (value != null) map[key] = value
    }
}

class b7j(private val preferences: SharedPreferences) {
    fun f(key: String): String? = preferences.getString(key, null)

    fun remove(key: String) = preferences.edit().remove(key).apply()
}

class h7f(private val locationManager: LocationManager) {
    fun a() = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) Status.ENABLED else Status.DISABLED

    enum class Status {
        ENABLED, DISABLED;

        fun a() = name.lowercase()
    }
}

enum class bwg { NORMAL }

interface yvg {
    val priority: bwg
    val isEnabled: Boolean
    fun a()
}

open class sf0(val name: String, val properties: Map<String, Any>) {
    override fun toString() = "$name $properties"
}

class w9d(name: String, properties: Map<String, Any>) : sf0(name, properties)

/** The tracking channels an event may go through. */
enum class ttb { a }

object d30 {
    fun a(name: String, origin: ttb, destination: ttb, properties: Map<String, Any>?) = sf0(name, properties.orEmpty())
}

fun interface oh0<T> {
    fun d(event: T)
}
