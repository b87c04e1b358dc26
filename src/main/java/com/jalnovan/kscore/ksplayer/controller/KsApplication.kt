/*
 * Tracks whether the app is in the foreground by counting started activities, with one remaining
 * picture-in-picture activity counted as background. On each transition it starts or stops the
 * cast connection listener and notifies both the overridable hooks and the listeners registered in
 * the companion. It observes the process lifecycle only for logging. It deletes the log_database
 * file at every process creation and lazily opens the log and feed databases behind the public
 * repositories.
 */
package com.jalnovan.kscore.ksplayer.controller

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.jalnovan.kscore.feed.model.room.FeedRepositoryLocal
import com.jalnovan.kscore.feed.model.room.FeedRoomDatabase
import com.jalnovan.kscore.feed.model.room.ReactionRepositoryLocal
import com.jalnovan.kscore.helpers.OnAppBackgroundListener
import com.jalnovan.kscore.ksplayer.helpers.managers.CastManager
import com.jalnovan.kscore.logs.LogRepositoryLocal
import com.jalnovan.kscore.logs.LogRoomDatabase

open class KsApplication: Application(),
    DefaultLifecycleObserver,
    Application.ActivityLifecycleCallbacks{

    companion object {
        /**
         * The list is shared across the process, and listeners stay until removed. Adding the same
         * listener twice makes it run twice per transition.
         */
        private val callbacks = mutableListOf<OnAppBackgroundListener>()
        fun addOnAppBackgroundListener(listener: OnAppBackgroundListener) {
            callbacks.add(listener)
        }

        fun removeOnAppBackgroundListener(listener: OnAppBackgroundListener) {
            callbacks.remove(listener)
        }
    }
    var hideMiniPlayer: Boolean = false
    var numberOfActivities = 0
        private set
    /**
     * Set from outside. While true, one started activity counts as background: with isPiP true and
     * one activity, isBackground is true, but with isPiP false it needs zero.
     */
    var isPiP = false
    lateinit var currentActivity : Activity
    val isBackground: Boolean
        get() = numberOfActivities == if (isPiP) 1 else 0

    val isForeground: Boolean
        get() = numberOfActivities > if (isPiP) 1 else 0

    open fun onAppBackGround() {}

    open fun onAppForeGround() {}

    // ---------------- DATA BASE -----------
    private val logsDB by lazy { LogRoomDatabase.getDatabase(this) }
    val logsRepo by lazy { LogRepositoryLocal(logsDB.dao) }

    // --------------- feed DB ----------------
    private val feedDB by lazy { FeedRoomDatabase.getDatabase(this) }
    val feedLocalRepo by lazy { FeedRepositoryLocal(feedDB.feedDao) }
    val reactionLocalRepo by lazy { ReactionRepositoryLocal(feedDB.reactionDao) }

    override fun onCreate() {
        Log.d("appLifecycle", "MyApplication onCreate")
        super<Application>.onCreate()
        deleteDatabase("log_database")
        setupLifecycleListener()
        registerActivityLifecycleCallbacks(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super<DefaultLifecycleObserver>.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        Log.d("appLifecycle", "MyApplication onStart")
    }


    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Log.d("appLifecycle", "MyApplication onPause")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
    }

    override fun onTerminate() {
        super.onTerminate()
        Log.d("appLC", "MyApplication onTerminate: ")
    }

    private fun setupLifecycleListener() {
        ProcessLifecycleOwner.get()
            .lifecycle
            .addObserver(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        // Checked before the increment. Leaving the background count (0, or 1 in PiP) is the
        // foreground transition, so the cast listener and callbacks fire once per return.
        if (isBackground) {
            Log.i("AppLifecycleTracker", "app went to foreground")

            CastManager.getSharedInstance(this).startConnectionListener()

            callbacks.forEach {
                it.onAppForeground()
            }

            onAppForeGround()
        }
        numberOfActivities++
    }


    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        // Decremented before the check, so the check sees the count after this stop. For example,
        // two started and one stops gives 1, which is background only when isPiP is set.
        numberOfActivities--

        // The stop of a PiP activity reaches zero, not the PiP count of one; it is background too.
        // isPiP is left set, as PiPSupportActivity.onStop reads it after this callback.
        if (isBackground || numberOfActivities == 0) {
            Log.d("appLifecycle", "MyApplication onActivityStopped")
            Log.i("AppLifecycleTracker", "app went to background")

            onAppBackGround()


            // Paired with startConnectionListener in onActivityStarted, so the connection listener
            // is stopped on each background transition.
            CastManager.getSharedInstance(this).stopConnectionListener()

            callbacks.forEach {
                it.onAppBackground()
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    fun isCurrentActivityInitialized() : Boolean{
        // Lets callers avoid the exception that reading the lateinit property throws before the
        // first onActivityStarted.
        return  this::currentActivity.isInitialized
    }

     /**
      * Suspends, so it must be called from a coroutine; the first call opens the logs database if
      * nothing else has.
      */
     suspend fun clearLogDB(){
         logsDB.dao.clearDB()
    }
     suspend fun deleteOldEntriesFromFeedDB(){
         feedDB.feedDao.deleteOldEntries()
     }
}
