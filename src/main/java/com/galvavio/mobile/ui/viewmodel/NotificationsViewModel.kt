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

    /**
     * Each update copies the current state, so the fields it does not set keep their values;
     * postValue lets callers run off the main thread.
     */
    fun updateNotificationsAppState(status: Boolean, pushTag: String?) {
        notificationsState.value?.apply {
            _notificationsState.postValue(copy(appStatus = status, pushTag = pushTag ))
        }
    }
    fun updateNotificationsDeviceState(status: Boolean) {
        notificationsState.value?.apply {
            _notificationsState.postValue(copy(deviceStatus = status))
        }
    }

}
