package com.galvavio.mobile.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationsViewModel : ViewModel() {

    private val _notificationsState = MutableLiveData(NotificationsState())
    val notificationsState: LiveData<NotificationsState> get() = _notificationsState

    data class NotificationsState(
        val deviceStatus: Boolean = false,
        val appStatus: Boolean = false,
        val pushTag: String? = null
    )

    // The newest state, posted or not.
    private var latest = NotificationsState()

    /**
     * Each update copies the newest state, even one not yet delivered, so the fields it does not
     * set keep their values; postValue lets callers run off the main thread.
     */
    @Synchronized
    fun updateNotificationsAppState(status: Boolean, pushTag: String?) {
        latest = latest.copy(appStatus = status, pushTag = pushTag)
        _notificationsState.postValue(latest)
    }
    @Synchronized
    fun updateNotificationsDeviceState(status: Boolean) {
        latest = latest.copy(deviceStatus = status)
        _notificationsState.postValue(latest)
    }

}
