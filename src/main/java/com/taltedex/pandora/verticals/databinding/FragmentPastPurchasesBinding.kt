/*
 * Binds the past-purchases fragment layout by looking up its list and empty-state views by id;
 * bind throws a NullPointerException if either id is absent from the view's tree.
 */
package com.taltedex.pandora.verticals.databinding

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taltedex.pandora.verticals.R
import unnamed.EmptyStateView

class FragmentPastPurchasesBinding(val recyclerView: RecyclerView, val emptyState: EmptyStateView) {
    companion object {
        fun bind(view: View) = FragmentPastPurchasesBinding(view.findViewById(R.id.recyclerView), view.findViewById(R.id.emptyState))
    }
}
