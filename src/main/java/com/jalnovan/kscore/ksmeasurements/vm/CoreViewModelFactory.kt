/*
 * Builds view models by reflection, calling the public constructor whose parameter types exactly
 * match the runtime classes of the factory's arguments.
 */
package com.jalnovan.kscore.ksmeasurements.vm

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class CoreViewModelFactory(private vararg val arguments: Any) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return try {
            val argTypes = arguments.map { it.javaClass }.toTypedArray()
            // The match is exact, so a supertype parameter will not accept a subclass argument.
            val constructor = modelClass.getConstructor(*argTypes)
            constructor.newInstance(*arguments)
        } catch (ex: Exception) {
            throw RuntimeException("Cannot create an instance of $modelClass", ex)
        }
    }
}
