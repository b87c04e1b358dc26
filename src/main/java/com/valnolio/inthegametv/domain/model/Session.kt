package com.valnolio.inthegametv.domain.model

/*
* Session sin relación Database.
* */
data class Session(
    val userId: String,
    var channelSlug: String,
    var accountName: String,
    val lastVideoTimeStamp: Long,
    val isPlaying: Boolean
)
