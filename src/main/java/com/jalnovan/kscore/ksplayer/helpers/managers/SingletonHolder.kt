package com.jalnovan.kscore.ksplayer.helpers.managers

/**
 * One instance per process, made by creator on the first getSharedInstance call.
 */
open class SingletonHolder<T, A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun getSharedInstance(arg: A): T =
        instance ?: synchronized(this) {
            instance ?: creator(arg).also { instance = it }
        }
}
