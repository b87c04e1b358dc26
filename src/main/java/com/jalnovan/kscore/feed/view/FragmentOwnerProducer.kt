/*
 * Returns the same wrapped fragment on every call, as a function value.
 */
package com.jalnovan.kscore.feed.view

import androidx.fragment.app.Fragment

class FragmentOwnerProducer(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}
