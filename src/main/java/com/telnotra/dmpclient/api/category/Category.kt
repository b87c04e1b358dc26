/*
 * Contract for setting a category string; implementors may throw InterruptedException.
 */
package com.telnotra.dmpclient.api.category

interface Category {
    @Throws(InterruptedException::class)
    fun setCategory(category: String)
}
