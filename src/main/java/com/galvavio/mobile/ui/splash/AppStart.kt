package com.galvavio.mobile.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvavio.mobile.ui.MainActivity
import com.galvavio.mobile.ui.R
import com.galvavio.mobile.ui.advertising.InterstitialManager
import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.configs.ResponseHandler
import com.galvavio.mobile.ui.header.HeaderFetcher

/**
 * The launcher: loads the main config, starts kscore, fetches the header, preloads an
 * interstitial, then opens MainActivity. A failure of any step shows an error with a button that
 * runs the start again.
 */
class AppStart : AppCompatActivity() {

    interface Handler {
        fun onFinished()
        fun onFailure()
    }

    private lateinit var progress: ProgressBar
    private lateinit var errorText: TextView
    private lateinit var tryAgain: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_start)
        progress = findViewById(R.id.start_progress)
        errorText = findViewById(R.id.start_error)
        tryAgain = findViewById(R.id.start_try_again)
        tryAgain.setOnClickListener { start() }
        start()
    }

    private fun start() {
        progress.visibility = View.VISIBLE
        errorText.visibility = View.GONE
        tryAgain.visibility = View.GONE
        MainConfig.load(this, object : ResponseHandler {
            override fun onSuccess() = initKsCore()
            override fun onFailure() = onStartFailed()
        })
    }

    private fun initKsCore() {
        KsCoreInitializer(object : Handler {
            override fun onFinished() = fetchHeader()
            override fun onFailure() = onStartFailed()
        }).init(applicationContext)
    }

    private fun fetchHeader() {
        HeaderFetcher(applicationContext, object : HeaderFetcher.ResponseHandler {
            override fun onSuccess() = openMain()
            override fun onFailure() = onStartFailed()
        })
    }

    private fun openMain() {
        if (isFinishing || isDestroyed) return
        InterstitialManager.getInstance().preload(MainConfig.main.preloadInterstitialIu)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun onStartFailed() {
        if (isFinishing || isDestroyed) return
        progress.visibility = View.GONE
        errorText.setText(R.string.error_message)
        errorText.visibility = View.VISIBLE
        tryAgain.setText(R.string.try_again_v1)
        tryAgain.visibility = View.VISIBLE
    }
}
