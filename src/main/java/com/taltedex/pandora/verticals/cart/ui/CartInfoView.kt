/*
 * A text view that serves as the cart button: a click on it calls
 * CartButtonListener.onCartViewClick, and each later call replaces the earlier listener.
 */
package com.taltedex.pandora.verticals.cart.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import unnamed.CartButtonListener

class CartInfoView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setCartButtonListener(listener: CartButtonListener) = setOnClickListener { listener.onCartViewClick() }
}
