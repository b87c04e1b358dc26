package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.data.NetworkCallExecutorImpl
import com.valnolio.inthegametv.flexi.domain.FlexiXMLDataRetriever

/**
 * Creates the XML data retriever backed by a network call executor.
 */
internal object FlexiXMLDataRetrieverFactory : () -> FlexiXMLDataRetriever {
    /**
     * Each invocation builds a new retriever with its own network call executor.
     */
    override fun invoke() =
        FlexiXMLDataRetriever(iNetworkCallExecutor = NetworkCallExecutorImpl())
}
