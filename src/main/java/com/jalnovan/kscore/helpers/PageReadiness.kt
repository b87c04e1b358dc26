package com.jalnovan.kscore.helpers

/**
 * Constants are lowercase, so name() and valueOf() use exactly these spellings.
 */
enum class PageReadiness {
    not_ready, //as created
    loading, // displaying a progress indication
    ready, // live and ready to be displayed, no need for progress indication
    empty, // for no text and errors
    locked //no permission to access current page, go to login page
}
