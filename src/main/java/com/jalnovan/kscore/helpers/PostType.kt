package com.jalnovan.kscore.helpers

/**
 * How NetworkManager.post sends its parameters: a JSON body or form fields.
 */
enum class PostType {
    Json,
    Params
}
