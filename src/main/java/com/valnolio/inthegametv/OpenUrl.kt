package com.valnolio.inthegametv

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

/** Starts the intent; throws ActivityNotFoundException when no app handles it. */
internal fun Context.openUrl(intent: Intent) = ContextCompat.startActivity(this, intent, null)

internal fun Context.openUrl(url: String) = openUrl(Intent(Intent.ACTION_VIEW, url.toUri()))

/** Offers the text to the apps that can share it. */
internal fun Context.shareDataByIntent(text: String) = openUrl(
    Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null)
)
