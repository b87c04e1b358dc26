/*
 * Feed screen ViewModel on top of the base feed ViewModel: it builds the adapter from the shared
 * mute state and the inherited auto-swipe flag, and turns two callbacks into one-shot events. An
 * item click emits its URL on externalLinkFeed, and a finished player emits the next position on
 * scrollNextEvent.
 */
package com.galvavio.mobile.ui.feed

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.model.room.ReactionRepositoryLocal
import com.jalnovan.kscore.feed.viewmodel.BaseFeedViewModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class FeedFragmentVM(
    isMute: MutableLiveData<Boolean>, localRepo: FeedRepositoryLocal, reactionRepoLocal: ReactionRepositoryLocal
) : BaseFeedViewModel(localRepo, reactionRepoLocal) {
    override val adapter = FeedAdapter(
        isMute, isAutoSwipeEnabled, this
    )

    private val _externalLinkFeed = MutableSharedFlow<String>() // نستخدم SharedFlow للسماح بأحداث لمرة واحدة
    val externalLinkFeed: SharedFlow<String> = _externalLinkFeed.asSharedFlow() // نقوم بتحويلها إلى SharedFlow غير قابلة للتغيير


    override fun onItemClick(url: String, domoClick: String) {
        super.onItemClick(url, domoClick)
        Log.d("onItemClickonItemClick", "onItemClick: ")
        // emit suspends, hence the coroutine; with no replay or buffer, a URL emitted while
        // nothing collects is dropped.
        viewModelScope.launch {
            _externalLinkFeed.emit(url)
        }

    }


    private val _scrollNextEvent=MutableSharedFlow<Int>()
    val scrollNextEvent: SharedFlow<Int> =_scrollNextEvent

    override fun onPlayerFinish(nextItemPosition: Int) {

        viewModelScope.launch {
            _scrollNextEvent.emit(nextItemPosition)
        }

    }
}
