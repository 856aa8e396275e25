/*
 * Shows a vendor's past purchases in a two-column grid backed by a view model. create builds the
 * fragment through the fragment factory and sets its vendor, filter type and request id, which
 * onViewCreated then reads to start loading. Live data observed against the view lifecycle fills
 * the item source, shows or hides the empty state and the list, and copies paging state into
 * public fields. The scroll listener is handed this fragment and the layout manager. onResume
 * refreshes the view model and attaches the item source to the router.
 */
package com.taltedex.pandora.verticals.groceryvendordetails.ui.pastpurchases

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.taltedex.pandora.verticals.R
import com.taltedex.pandora.verticals.data.api.model.Vendor
import com.taltedex.pandora.verticals.databinding.FragmentPastPurchasesBinding
import unnamed.AdapterRegistrar
import unnamed.AnalyticsTracker
import unnamed.ImageLoader
import unnamed.InjectableFragment
import unnamed.ItemListAdapter
import unnamed.ItemSource
import unnamed.ListItem
import unnamed.Navigator
import unnamed.PastPurchasesViewModel
import unnamed.ResourceProvider
import unnamed.Router
import unnamed.SpacingItemDecoration
import unnamed.boundArgument
import unnamed.getColorFromAttr
import unnamed.viewBinding
import unnamed.viewModelFactory

@InjectableFragment
internal class PastPurchaseFragment(
    private val analytics: AnalyticsTracker,
    private val router: Router,
    private val navigator: Navigator,
    private val adapterRegistrar: AdapterRegistrar,
    private val imageLoader: ImageLoader,
    private val resourceProvider: ResourceProvider
): Fragment(R.layout.fragment_past_purchases) {

    /**
     * Assigned in onViewCreated, so it must not be read before the view exists.
     */
    private var binding: FragmentPastPurchasesBinding by viewBinding()

    /**
     * Written only by create and read in onViewCreated, so they must be set before the view is
     * created.
     */
    private var vendor by boundArgument<Vendor>()
    private var filterType by boundArgument<String>()
    private var searchRequestId by boundArgument<String>()

    /**
     * Created once per fragment and kept across view recreations; the adapter wraps it, so
     * setItems from the observer reaches the list.
     */
    private val itemsSource = ItemSource<ListItem>()
    private val adapter = ItemListAdapter.of(itemsSource)
    private val viewModel by viewModels<PastPurchasesViewModel> { viewModelFactory(requireActivity().application) }
    /**
     * Lazily cached for the whole fragment, so each recreated RecyclerView reuses the same
     * instance; this is why onDestroyView detaches it.
     */
    private val layoutManager: GridLayoutManager by lazy { GridLayoutManager(requireContext(), 2) }

    private val dividerColor: Int by lazy { requireContext().getColorFromAttr(R.attr.divider_color) }

    // Root content view of the hosting activity
    private val contentView: ViewGroup by lazy { activity?.findViewById<ViewGroup>(android.R.id.content)!! }
    /**
     * Also cached, so the same listener is added to every new RecyclerView.
     */
    private val scrollListener by lazy { PastPurchasesScrollListener(this, layoutManager) }

    /**
     * Mirrored from the view model's live data; nothing in this class reads these fields itself.
     */
    var loadedPageCount: Int = 0
    var isLoadingMore: Boolean = false

    override fun onDestroy() {
        viewModel.basketUpdates.clear()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // A LayoutManager can belong to only one RecyclerView, so it is released here before the
        // next view attaches it.
        binding.recyclerView.layoutManager = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one, right after onViewCreated's initial load.
        viewModel.refresh()
        router.attach(itemsSource)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding = FragmentPastPurchasesBinding.bind(view)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.addOnScrollListener(scrollListener)
        binding.recyclerView.adapter = adapter

        binding.recyclerView.addItemDecoration(SpacingItemDecoration(resources.getDimensionPixelSize(R.dimen.spacing_10dp)))

        viewModel.loadPastPurchases(vendor, filterType)

        // The retry button repeats the initial load with the same arguments.
        binding.emptyState.setPrimaryActionButtonClickListener {
            viewModel.loadPastPurchases(vendor, filterType)
        }

        viewModel.pastPurchases.observe(viewLifecycleOwner) { items ->
            itemsSource.setItems(items)
        }

        viewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
            binding.emptyState.isVisible = isEmpty
        }
        viewModel.isLoadingMore.observe(viewLifecycleOwner) { isLoading ->
            isLoadingMore = isLoading
        }
        viewModel.loadedPageCount.observe(viewLifecycleOwner) { pageCount ->
            loadedPageCount = pageCount
        }

        viewModel.basketUpdates.events().observe(viewLifecycleOwner) {
            // Every basket update rebinds all rows, without computing which items changed.
            adapter.notifyDataSetChanged()
        }

        viewModel.isListVisible.observe(viewLifecycleOwner) { isListVisible ->
            binding.recyclerView.isVisible = isListVisible
        }
    }

    companion object {
        fun create(
            fragmentManager: FragmentManager,
            type: String,
            vendor: Vendor,
            requestId: String
        ): PastPurchaseFragment {
            // Throws if the class has no class loader.
            val classLoader = requireNotNull(PastPurchaseFragment::class.java.classLoader)
            // The constructor takes dependencies, so the instance comes from the manager's
            // fragment factory rather than a direct call.
            return (fragmentManager.fragmentFactory
                .instantiate(classLoader, PastPurchaseFragment::class.java.name) as PastPurchaseFragment)
                .apply {
                    this.filterType = type
                    this.vendor = vendor
                    this.searchRequestId = requestId
                }
        }
    }
}
