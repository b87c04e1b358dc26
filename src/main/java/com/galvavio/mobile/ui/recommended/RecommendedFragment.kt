/*
 * Shows channels and section headers fetched from the config's "channelDataApi" source, with
 * %CHANNEL_ID% replaced by the "url" argument. The list and scroll position live in the
 * activity-scoped RecommendedViewModel, so a recreated view shows the stored list at the stored
 * position instead of fetching again. fetchChannels fills the channels, sets hasFetched, and shows
 * them only while a view exists. The scroll listener stores the first visible row and its top
 * offset whenever scrolling stops. ChannelsAdapter reads the channels straight from the view model
 * on each call.
 */
package com.galvavio.mobile.ui.recommended

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.customViews.CustomFragment
import com.galvavio.mobile.ui.databinding.HeaderAppBinding
import com.galvavio.mobile.ui.databinding.RecomendedChannelBinding
import com.galvavio.mobile.ui.databinding.RecomendedChannelHeaderBinding
import com.galvavio.mobile.ui.explore.models.Channel
import com.galvavio.mobile.ui.lobby.models.firstReport.LobbyFirstReport
import com.galvavio.mobile.ui.lobby.models.items.FetchItems
import com.galvavio.mobile.ui.routing.RoutingManager
import com.galvavio.mobile.ui.viewmodel.RecommendedViewModel
import org.json.JSONObject

/**
 * The menu tab: the recommended channels (arg "url", the channel the config names in
 * recommendedChannelsFetchUrl, fetched through "channelDataApi"), under section headers. A channel
 * opens through RoutingManager; the settings button opens the settings.
 */
class RecommendedFragment : CustomFragment() {

    /**
     * Scoped to the activity, so the channels and scroll position outlive this fragment's view.
     */
    private val recommendedViewModel: RecommendedViewModel by activityViewModels()
    /**
     * Substituted into channelDataApi; stays empty when the argument is missing.
     */
    private var url = ""
    /**
     * Null while there is no view; the fetch callback checks it before showing anything.
     */
    private var list: RecyclerView? = null
    /**
     * Created once per fragment and attached to each new RecyclerView.
     */
    private val adapter = ChannelsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            url = it.getString("url").orEmpty()
            setTabId(it.getInt("id"))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_recommended, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyStatusBarPadding(view.findViewById(R.id.recommended_header))
        val header = HeaderAppBinding.bind(view.findViewById(R.id.recommended_header_app))
        header.appLogo.setImageResource(R.drawable.app_logo_lines)
        header.channelTitle.text = getString(R.string.tab_menu)
        view.findViewById<View>(R.id.settings).setOnClickListener {
            // Passes this tab's id on to the settings screen.
            findNavController().navigate(R.id.settingsFragment, Bundle().apply { putInt("id", tabId) })
        }

        list = view.findViewById<RecyclerView>(R.id.recommended_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@RecommendedFragment.adapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // Saves only when scrolling stops, not on every scroll frame.
                    if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                    val manager = recyclerView.layoutManager as LinearLayoutManager
                    val first = manager.findFirstVisibleItemPosition()
                    recommendedViewModel.scrollIndex.value = first
                    // The first visible row's top relative to the list, negative when partly
                    // scrolled off. For example, index 2 with offset -40 is later restored with 40
                    // pixels of row 2 hidden. An empty list yields no view, so the offset is 0.
                    recommendedViewModel.scrollOffset.value = manager.findViewByPosition(first)?.top ?: 0
                }
            })
        }
        // Fetches at most once per activity; later views reuse the stored list and position.
        if (recommendedViewModel.hasFetched.value) showChannels() else fetchChannels()
    }

    private fun fetchChannels() {
        // A literal, case-sensitive replace of the placeholder with the url argument.
        val channelDataApi = MainConfig.getMain().getCurrentSource("channelDataApi").replace("%CHANNEL_ID%", url, false)
        FetchItems(context, channelDataApi, false, object : FetchItems.ResponseHandler {
            override fun onSuccess(response: JSONObject, lobbyFirstReport: LobbyFirstReport?) {
                val array = response.optJSONArray("channels")
                // A missing "channels" array gives an empty list, and entries that are not objects
                // are skipped. array!! is reached only when the length is above zero, so array is
                // non-null there.
                recommendedViewModel.channels.value = (0 until (array?.length() ?: 0)).mapNotNull { i ->
                    array!!.optJSONObject(i)?.let { Channel(it) }
                }
                recommendedViewModel.hasFetched.value = true
                response.optJSONObject("domoPageView")?.let { fetchDomoPageView(it) }
                // If the view was destroyed before the response, the data is only stored, and the
                // next view's onViewCreated shows it.
                if (list != null) showChannels()
            }
        })
    }

    private fun showChannels() {
        // The whole list is refreshed because it is replaced as a whole.
        adapter.notifyDataSetChanged()
        (list?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
            recommendedViewModel.scrollIndex.value, recommendedViewModel.scrollOffset.value
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the reference so the fragment does not keep the destroyed RecyclerView.
        list = null
    }

    /** Section headers and channel rows; a channel row opens its channel. */
    private inner class ChannelsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        inner class HeaderVH(val binding: RecomendedChannelHeaderBinding) : RecyclerView.ViewHolder(binding.root)
        inner class ChannelVH(val binding: RecomendedChannelBinding) : RecyclerView.ViewHolder(binding.root)

        /**
         * Read on each call, so the adapter always follows the view model's current list.
         */
        private val channels get() = recommendedViewModel.channels.value

        override fun getItemCount(): Int = channels.size

        /**
         * 1 marks a header and 0 a channel row; onCreateViewHolder relies on the same numbers.
         */
        override fun getItemViewType(position: Int): Int = if (channels[position].isHeader) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 1) HeaderVH(RecomendedChannelHeaderBinding.inflate(inflater, parent, false))
            else ChannelVH(RecomendedChannelBinding.inflate(inflater, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Header rows get only a title and no click listener.
            val channel = channels[position]
            when (holder) {
                is HeaderVH -> holder.binding.title.text = channel.title
                is ChannelVH -> {
                    holder.binding.title.text = channel.title
                    holder.binding.container.setOnClickListener {
                        // If the activity is not a MainActivity, null is passed and RoutingManager
                        // returns without navigating.
                        RoutingManager.goToNextScreen(channel, tabId, activity as? MainActivity)
                    }
                }
            }
        }
    }
}
