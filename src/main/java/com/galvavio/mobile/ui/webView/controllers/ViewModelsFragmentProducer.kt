/*
 * Returns the fragment given at construction on every invoke, never another.
 */
package com.galvavio.mobile.ui.webView.controllers

import androidx.fragment.app.Fragment

class ViewModelsFragmentProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment {
        return fragment
    }
}
