// Stand-in for the crash-reporting hook (the outside crash reporter is not part of this build):
// the exception is only printed when logs are enabled.
package com.valnolio.inthegametv.utils

import com.valnolio.inthegametv.di.LibraryModule

fun Exception.crashlytics() {
    if (LibraryModule.enableLogs) printStackTrace()
}
