/*
 * Shows the programs channel as ViewPager2 pages, one list per component. The data lives in the
 * activity-scoped ProgramsViewModel: the components, whether they are loaded, the selected page
 * and each page's first visible row. The fragment fetches only when nothing is loaded yet and
 * otherwise redraws from the model. Bindings exist only between onCreateView and onDestroyView, so
 * the network answer draws only when a view is present. Selecting a page updates the model and the
 * header, and each page's list saves its position when scrolling stops and restores it when bound.
 */
package com.galvavio.mobile.ui.programs.controllers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.databinding.ProgramsBodyViewBinding
import com.galvavio.mobile.ui.databinding.ProgramsHeaderViewBinding
import com.galvavio.mobile.ui.lobby.controllers.CustomRecyclerViewAdapter
import com.galvavio.mobile.ui.lobby.controllers.HomePageFragmentHandler
import com.galvavio.mobile.ui.lobby.controllers.RVType
import com.galvavio.mobile.ui.lobby.models.firstReport.LobbyFirstReport
import com.galvavio.mobile.ui.lobby.models.items.FetchItems
import com.galvavio.mobile.ui.lobby.models.items.Item
import com.galvavio.mobile.ui.lobby.models.items.ItemManager
import com.galvavio.mobile.ui.lobby.models.teasers.LobbyTeaser
import com.galvavio.mobile.ui.lobby.models.ui.ShortUiItem
import com.galvavio.mobile.ui.programs.models.ProgramsComponent
import com.galvavio.mobile.ui.routing.RoutingManager
import com.jalnovan.kscore.ksplayer.view.KsPlayerView
import org.json.JSONObject

/**
 * The programs tab: the programs channel (arg "action", fetched through the config's
 * "channelDataApi") as pages, one per component. The header shows the selected component's title
 * and image; each page lists its programs, which open through RoutingManager. The page view is
 * reported under the arg "programCode".
 */
class ProgramsFragment : CustomFragment() {

    // Kept by the activity, so the loaded components and selection outlive the tab's view.
    private val programsViewModel: ProgramsViewModel by activityViewModels()
    /**
     * Stays "" when the argument is missing, which leaves an empty channel id in the URL.
     */
    private var action = ""
    private var programCode = ""
    private var headerBinding: ProgramsHeaderViewBinding? = null
    private var bodyBinding: ProgramsBodyViewBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            action = it.getString("action").orEmpty()
            programCode = it.getString("programCode").orEmpty()
            // Bundle.getInt gives 0 when "id" is absent.
            setTabId(it.getInt("id"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_programs, container, false)
        // The header and body are included layouts, bound by their ids within the inflated view.
        headerBinding = ProgramsHeaderViewBinding.bind(view.findViewById(R.id.programs_header))
        bodyBinding = ProgramsBodyViewBinding.bind(view.findViewById(R.id.programs_body))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! cannot fail here, because onCreateView set both bindings just before.
        applyStatusBarPadding(headerBinding!!.root)
        val viewPager = bodyBinding!!.viewPager
        // The adapter reads the view model live, so the pager shows no pages until showData
        // notifies it.
        viewPager.adapter = PagesAdapter()
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The selection is kept in the view model, so it survives the view being
                // recreated.
                programsViewModel.selectedComponent = position
                showHeader()
            }
        })
        // When the tab comes back, components already in the model are shown without a new
        // request.
        if (programsViewModel.dataLoaded) showData() else fetchData()
    }

    private fun fetchData() {
        // Replaces the literal "%CHANNEL_ID%" case-sensitively with the action.
        val url = MainConfig.getMain().getCurrentSource("channelDataApi").replace("%CHANNEL_ID%", action, false)
        FetchItems(context, url, false, object : FetchItems.ResponseHandler {
            override fun onSuccess(response: JSONObject, lobbyFirstReport: LobbyFirstReport?) {
                programsViewModel.resetData()
                val components = response.optJSONArray("components")
                // A missing array gives no iterations, and non-object entries are skipped.
                // dataLoaded is still set when there are no components.
                for (i in 0 until (components?.length() ?: 0)) {
                    components!!.optJSONObject(i)?.let { programsViewModel.items.add(ProgramsComponent(it)) }
                }
                programsViewModel.dataLoaded = true
                // The page-view block is handed to fetchDomoPageView only when the response has
                // one.
                response.optJSONObject("domoPageView")?.let { fetchDomoPageView(it) }
                // The answer can come after the view is gone. The model is still updated, so the
                // next view shows the data without fetching.
                if (bodyBinding != null) showData()
            }
        })
    }

    private fun showData() {
        val viewPager = bodyBinding!!.viewPager
        // Notifies the whole adapter because the page count itself may have changed.
        viewPager.adapter?.notifyDataSetChanged()
        // Returns to the saved page without animation.
        viewPager.setCurrentItem(programsViewModel.selectedComponent, false)
        showHeader()
    }

    private fun showHeader() {
        val header = headerBinding ?: return
        // Nothing changes when there are no components or the index has no component.
        val component = programsViewModel.items.getOrNull(programsViewModel.selectedComponent) ?: return
        header.title.text = component.title
        if (component.image.isNotEmpty()) Glide.with(header.image).load(component.image).into(header.image)
        else { Glide.with(header.image).clear(header.image); header.image.setImageDrawable(null) }
    }

    override fun onResume() {
        super.onResume()
        // Reports the page on every resume under programCode, through the base class's view model
        // when there is one.
        coreViewModel?.getCustomPage(programCode, shouldReportIsRefreshed, false, reportIsInterstitial)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nulled so that a late fetch answer skips drawing and showHeader returns early.
        headerBinding = null
        bodyBinding = null
    }

    /** One page per component: its programs in a list whose scroll position the view model keeps. */
    private inner class PagesAdapter : RecyclerView.Adapter<PagesAdapter.PageVH>() {
        /**
         * A page holder is just its list.
         */
        inner class PageVH(val list: RecyclerView) : RecyclerView.ViewHolder(list)

        override fun getItemCount(): Int = programsViewModel.items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageVH {
            // Each page builds its own full-size RecyclerView in code.
            val list = RecyclerView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                layoutManager = LinearLayoutManager(parent.context)
            }
            return PageVH(list)
        }

        override fun onBindViewHolder(holder: PageVH, position: Int) {
            // A new adapter is made per bind. It gets a copy of the component's items, so later
            // changes to that list don't reach the submitted list.
            val adapter = CustomRecyclerViewAdapter(ItemManager(), handler)
            holder.list.adapter = adapter
            adapter.submitList(ArrayList(programsViewModel.items[position].items))
            // A recycled holder still carries the listener of the page it showed before. Without
            // this, it would keep saving positions under the old page's key.
            holder.list.clearOnScrollListeners()
            (holder.list.layoutManager as LinearLayoutManager).scrollToPosition(programsViewModel.selectedItemMap[position] ?: 0)
            holder.list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Saved only when scrolling stops, under the page position captured at
                        // bind time.
                        programsViewModel.selectedItemMap[position] =
                            (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    }
                }
            })
        }
    }

    /** Only onClick acts: a program opens through RoutingManager. */
    private val handler: HomePageFragmentHandler = object : HomePageFragmentHandler {
        // These callbacks have no use on this screen and do nothing.
        override fun saveScrollPosition(type: RVType?, position: Int) {}
        override fun getScrollPosition(type: RVType?): Int = 0
        override fun readMore(position: Int) {}
        override fun onListRefreshed() {}
        override fun onLinkedItemClick(url: String) {}
        override fun onShortClicked(shortItem: ShortUiItem?, allItems: List<ShortUiItem>?) {}
        override fun onPlayVideo(teaser: LobbyTeaser?, ksPlayerView: KsPlayerView?, teaserImage: ImageView?) {}
        override fun onPauseVideo(teaser: LobbyTeaser?, ksPlayerView: KsPlayerView?, teaserImage: ImageView?) {}
        override fun enableVerticleScroll(canScroll: Boolean) {}
        override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {}
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {}
        override fun onClick(item: Item?, bundle: Bundle?) {
            // tabId comes from the argument set in onCreate. The activity is passed as null when
            // it is not a MainActivity.
            RoutingManager.goToNextScreen(item, tabId, activity as? MainActivity)
        }
    }
}
