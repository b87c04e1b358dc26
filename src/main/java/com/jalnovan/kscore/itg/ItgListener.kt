/*
 * Merges the player-kill and player callback interfaces into one listener type.
 */
package com.jalnovan.kscore.itg

import com.jalnovan.kscore.ksplayer.helpers.KillPlayerListener
import com.jalnovan.kscore.ksplayer.helpers.PlayerCallback

interface ItgListener : KillPlayerListener, PlayerCallback
