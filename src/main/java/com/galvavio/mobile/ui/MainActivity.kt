/*
 * onCreate sets the layout, builds the bottom tabs over the navigation host, then requests
 * permissions. Tabs come from the Tab entries. A tap navigates with the view model's default
 * arguments, and each destination change updates the checked tab and the bar colours. View models
 * are made by a factory that builds MainViewModel and SettingsViewModel with their repositories
 * and leaves any other class to the default one. Screens call the public methods to toggle tabs,
 * show interstitials, leave full screen and fetch chat.
 */
package com.galvavio.mobile.ui

import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.galvavio.mobile.ui.Chats.controllers.ChatManager
import com.galvavio.mobile.ui.advertising.InterstitialManager
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.configs.models.Tab
import com.galvavio.mobile.ui.customViews.AppBottomNavigationView
import com.galvavio.mobile.ui.di.AppModule
import com.galvavio.mobile.ui.location.PermissionRequestsManager
import com.galvavio.mobile.ui.lobby.models.ads.DFP
import com.galvavio.mobile.ui.repository.MainRepository
import com.galvavio.mobile.ui.viewmodel.MainViewModel
import com.galvavio.mobile.ui.viewmodel.SettingsViewModel
import com.jalnovan.kscore.ksplayer.controller.PiPSupportActivity

/**
 * The app's single screen host: the navigation host with the app's screens, the bottom tabs, the
 * ad container, and the view models the screens share.
 */
class MainActivity : PiPSupportActivity() {

    /**
     * Set in onCreate; reading them earlier throws.
     */
    lateinit var adContainer: View
    lateinit var bottomNavigationView: AppBottomNavigationView

    /** True while a screen change comes from a tap on a bottom tab. */
    var clickFromNavigation = false

    private lateinit var navController: NavController
    private lateinit var permissionRequestsManager: PermissionRequestsManager
    /**
     * Created through appViewModelFactory, by way of the override below.
     */
    private val mainViewModel: MainViewModel by viewModels()

    private val appViewModelFactory: ViewModelProvider.Factory by lazy {
        // super is needed here: the override below returns this factory, so reading the property
        // without super would call back into this lazy. Any other class is built by this base
        // factory with its extras.
        val base = super.defaultViewModelProviderFactory
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = when (modelClass) {
                MainViewModel::class.java ->
                    MainViewModel(application, MainRepository(AppModule.provideHomePageApi())) as T
                SettingsViewModel::class.java ->
                    SettingsViewModel(application, AppModule.provideApiSettings()) as T
                else -> base.create(modelClass, extras)
            }
        }
    }

    /**
     * viewModels() here and activityViewModels() in the screens both go through the custom
     * factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = appViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        adContainer = findViewById(R.id.adContainer)
        bottomNavigationView = findViewById(R.id.bottomNavigationView)

        // nav_host must hold a NavHostFragment, or the cast throws.
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        navController = navHost.navController
        // Runs after navController is set, since its listeners use it.
        setupBottomNavigation()

        permissionRequestsManager = PermissionRequestsManager(this, this)
        permissionRequestsManager.requestPermissions()
    }

    private fun setupBottomNavigation() {
        // args is read once and indexed by destination id on each tap; a tab with no entry
        // navigates with null arguments.
        val args = mainViewModel.getDefaultNavigationArgs()
        // A null tint keeps each drawable's own colours.
        bottomNavigationView.itemIconTintList = null
        Tab.entries.forEachIndexed { index, tab ->
            val icon = StateListDrawable().apply {
                // The checked state is added first because a StateListDrawable uses the first
                // state that matches; the empty set matches any state.
                addState(intArrayOf(android.R.attr.state_checked), ContextCompat.getDrawable(this@MainActivity, tab.iconSelected))
                addState(intArrayOf(), ContextCompat.getDrawable(this@MainActivity, tab.icon))
            }
            // The item id is the tab's destination id, so a tap navigates straight there; index
            // sets the order.
            bottomNavigationView.menu.add(Menu.NONE, tab.destinationId, index, tab.titleRes).icon = icon
        }
        bottomNavigationView.setOnItemSelectedListener { item ->
            clickFromNavigation = true
            // Pops back to the start destination, keeping it, and reuses a copy already on top, so
            // switching tabs does not pile up screens.
            val options = NavOptions.Builder()
                .setPopUpTo(navController.graph.startDestinationId, false)
                .setLaunchSingleTop(true)
                .build()
            navController.navigate(item.itemId, args[item.itemId], options)
            // true lets the tapped item show as selected.
            true
        }
        bottomNavigationView.setOnItemReselectedListener {
            // A tap on the checked tab scrolls a CustomFragment screen to the top.
            currentScreen()?.let { screen ->
                if (screen is com.galvavio.mobile.ui.customViews.CustomFragment) screen.scrollTop()
            }
        }
        navController.addOnDestinationChangedListener { _, destination, _ ->
            // Full-screen video feeds get the dark bar; every other screen the light one.
            val isFeed = destination.id == R.id.feedFragment || destination.id == R.id.feedFromHpFragment
            switchNavigationBarColor(!isFeed)
            // Keeps the checked tab in step when navigation comes from elsewhere; a destination
            // that is not a tab leaves the check as it was.
            Tab.entries.firstOrNull { it.destinationId == destination.id }?.let {
                bottomNavigationView.menu.findItem(it.destinationId)?.isChecked = true
            }
        }
    }

    /**
     * The host's primary navigation fragment is the screen on top.
     */
    private fun currentScreen(): Fragment? =
        supportFragmentManager.findFragmentById(R.id.nav_host)?.childFragmentManager?.primaryNavigationFragment

    /** Light bars (true) over the app's screens, dark ones (false) over full-screen video. */
    fun switchNavigationBarColor(isLight: Boolean) {
        bottomNavigationView.setLook(dark = !isLight)
        window.navigationBarColor = if (isLight) Color.WHITE else Color.BLACK
        // Light bars need dark icons, so the light appearance follows isLight.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = isLight
    }

    fun setBottomNavigationLayoutEnabled(enabled: Boolean) {
        bottomNavigationView.isEnabled = enabled
        // Each menu item is switched as well, not only the view.
        for (i in 0 until bottomNavigationView.menu.size()) {
            bottomNavigationView.menu.getItem(i).isEnabled = enabled
        }
    }

    /**
     * Shows an interstitial over the current screen: the preloaded one (unless [showPreload] says
     * not to), else one for the screen's own [dfp].
     */
    fun loadInterstitial(dfp: DFP?, baseContentUrl: String, showPreload: InterstitialManager.ShowPreload) {
        val manager = InterstitialManager.getInstance()
        // The preload is used unless the value is DONT_SHOW, and only when one has loaded; NOT_SET
        // counts as show.
        val usePreload = showPreload != InterstitialManager.ShowPreload.DONT_SHOW && manager.hasInterstitialReady()
        // The preload unit's DFP then replaces dfp, so the published results name that unit.
        val ad = if (usePreload) DFP(MainConfig.main.preloadInterstitialIu) else dfp
        manager.createInterstitial(ad, this, baseContentUrl, usePreload)
    }

    /** Leaves full screen: system bars and the bottom tabs come back. */
    fun exitFullScreen(fragment: Fragment) {
        WindowCompat.getInsetsController(window, window.decorView).show(WindowInsetsCompat.Type.systemBars())
        bottomNavigationView.visibility = View.VISIBLE
        // The fragment's view asks for insets again now that the bars are back.
        fragment.view?.requestApplyInsets()
    }

    /** In-app chat: fetches the chat topics and messages that the home page's chat box and the chat tab show. */
    fun initChatInnerPush() {
        // Results land in ChatManager, and ChatItemsArray announces each new message to its
        // observers.
        ChatManager.getInstance().fetch(this)
    }

    /** The first-run tutorial: the app has none yet, so there is nothing to show. */
    fun loadTutorial() {
    }

    /**
     * == true treats a missing value as off.
     */
    override fun canEnterPiP() = MainConfig.main.getCurrentBooleanParam("pipEnable") == true

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> mainViewModel.keyPressVolumeUp(this)
            KeyEvent.KEYCODE_VOLUME_DOWN -> mainViewModel.keyPressVolumeDown(this)
        }
        // The view model sees the volume keys, and super still gets them for default handling.
        return super.onKeyDown(keyCode, event)
    }
}
