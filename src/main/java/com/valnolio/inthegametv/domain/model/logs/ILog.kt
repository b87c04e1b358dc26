package com.valnolio.inthegametv.domain.model.logs

/**
 * A log entry: what the quick-log panel shows, whether it goes to the backend, and its priority.
 */
interface ILog {
    val displayContent: ILogContent?
    val sendToRemote: Boolean
    val priority: Int
}
