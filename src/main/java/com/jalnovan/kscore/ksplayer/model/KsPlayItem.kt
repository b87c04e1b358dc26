/*
 * Holds the source, clip bounds, playback options, UI flags and runtime state for one item the
 * player can play, and works out whether it has enough to start. It supports Java serialization;
 * domoPlay is marked @Transient, so default serialization skips it, and the private hooks carry it
 * as JSON text instead.
 */
package com.jalnovan.kscore.ksplayer.model

import android.graphics.drawable.Drawable
import com.jalnovan.kscore.ksmeasurements.helpers.PlayerState
import com.jalnovan.kscore.ksplayer.helpers.DisplayReport
import com.jalnovan.kscore.ksplayer.helpers.ItemType
import com.jalnovan.kscore.ksplayer.model.playList.NextEpisode
import org.json.JSONObject
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

data class KsPlayItem(
    val pipEnable: Boolean = true,
    var url: String = "",
    var videoVcmId:String = "",
    var channelId:String = "",
    var galleryChannelId:String = "",
    var image : Any? = null,
    var title: String = "",
    var subtitle: String = "",
    var withAds: Boolean = true,
    var paidContent: String = "",
    var isCleanMedia: Boolean = false,
    var clipIn: Long = 0,
    var clipOut: Long = 0,
    var seekTo: Long = 0,
    var mute: Boolean = false,
    var speed: Float = 1F,
    var numberOfViews: Int = 1,
    var epg:Boolean = true,
    var overlays:Boolean = true,
    var defaultArtwork:Drawable?=null,
    var playWhenReady:Boolean = true,
    var itemType:ItemType = ItemType.UNDEFINE,
    var useController:Boolean = true,
    var doubleTap:Boolean = false,
    var jumpValueInSeconds:Int = 10,
    var extra:Any? = null,
    var resizeMode:Int = 0,
    @Transient var domoPlay: JSONObject = JSONObject(),
    var playerState: PlayerState = PlayerState.undefined,
    var displayReport:DisplayReport = DisplayReport.display_off,
    var playerIndex:Int = -1,
    val nextEpisode: NextEpisode = NextEpisode(),
    val isPlaylist: Boolean = false,
    val playlistSequenceViewNum: Int = 0,
): Serializable {
    /**
     * True when url is non-blank, or otherwise when all three ids are non-blank; for example url
     * "" with ids "v1", "c1" and " " gives false.
     */
    val isReadyToPlay get() = url.isNotBlank() || (videoVcmId.isNotBlank() && channelId.isNotBlank() && galleryChannelId.isNotBlank())

    /**
     * Writes the default fields first, then domoPlay's JSON text, so readObject must read in this
     * same order.
     */
    private fun writeObject(out: ObjectOutputStream) {
        out.defaultWriteObject()
        out.writeObject(domoPlay.toString())
    }

    /**
     * Rebuilds the transient domoPlay by parsing the string that follows the default fields.
     */
    private fun readObject(input: ObjectInputStream) {
        input.defaultReadObject()
        domoPlay = JSONObject(input.readObject() as String)
    }
}
