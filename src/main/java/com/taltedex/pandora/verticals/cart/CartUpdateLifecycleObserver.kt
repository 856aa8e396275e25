/*
 * Bridges AppCart outcomes to LiveData for one screen. register starts a collector that runs only
 * while the lifecycle is at least STARTED. It logs each outcome under the screen name and stores
 * it in the matching event field.
 */
package com.taltedex.pandora.verticals.cart

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.launch
import unnamed.AppCart
import unnamed.CartOutcome
import unnamed.ScreenContext

class CartUpdateLifecycleObserver(private val cart: AppCart) {
    val cartUpdatedEvent = MutableLiveData<Any?>()
    val paintedDoorFailureEvent = MutableLiveData<Any?>()
    val cartSavedEvent = MutableLiveData<Any?>()
    val warehouseFailureEvent = MutableLiveData<Any?>()
    val valueExceptionFailureEvent = MutableLiveData<Any?>()

    fun register(lifecycle: Lifecycle, screenContext: ScreenContext) {
        lifecycle.coroutineScope.launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // outcomes has no replay, so anything emitted while the lifecycle is below STARTED
                // never arrives here; collection restarts on each return to STARTED.
                cart.outcomes.collect { outcome ->
                    Log.d(screenContext.screenName, "cart $outcome")
                    // The when covers all three CartOutcome values, so it needs no else; setting
                    // value must happen on the main thread, which lifecycle.coroutineScope runs
                    // on.
                    when (outcome) {
                        CartOutcome.UPDATED -> cartUpdatedEvent
                        CartOutcome.SAVED -> cartSavedEvent
                        CartOutcome.PAINTED_DOOR_FAILURE -> paintedDoorFailureEvent
                    }.value = outcome
                }
            }
        }
    }
}
