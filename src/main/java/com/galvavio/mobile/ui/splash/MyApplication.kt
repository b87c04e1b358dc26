package com.galvavio.mobile.ui.splash

import com.jalnovan.kscore.ksplayer.controller.KsApplication

/**
 * The app's Application: kscore's KsApplication (app lifecycle, PiP and background state, the
 * feed database).
 */
class MyApplication : KsApplication()
