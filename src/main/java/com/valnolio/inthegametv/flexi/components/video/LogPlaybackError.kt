/*
 * A suspend wrapper that calls the lambda and returns its result.
 */
package com.valnolio.inthegametv.flexi.components.video

import com.valnolio.inthegametv.error.ITGLogger

private suspend fun suspendLogPlaybackError(receiver: () -> ITGLogger.ITGContextInternal) = receiver()
