/*
 * Supplies a factory lambda that builds a new NetworkCallExecutorImpl on each call.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl

internal val FlexiController.Companion.defaultNetworkCallExecutorFactory: () -> NetworkCallExecutorImpl
    get() = { NetworkCallExecutorImpl() }
