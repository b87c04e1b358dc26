package com.valnolio.inthegametv.flexi

import androidx.lifecycle.lifecycleScope
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.flexi.components.base.animateElementOutAll
import com.valnolio.inthegametv.utils.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Finds the component with the given tag and hides it on its lifecycle scope.
 */
internal fun FlexiController.hideElementWhenHealthy(attempt: Int, tag: String): Job? {
    Logger.v("UIHealthCheck", "Execute after ${attempt} attemps")
    // A missing match, or one that isn't a FlexiBaseComponent, yields null and launches nothing.
    val find = flexiRenderer().findChildWithTagRecursive(tag = tag) as? FlexiBaseComponent<*>
    // The job is bound to the component's lifecycle, on the main thread that owns its views.
    return find?.lifecycleScope?.launch(
        context = Dispatchers.Main,
        block = hideElementBlock(find)
    )
}

private fun hideElementBlock(component: FlexiBaseComponent<*>): suspend CoroutineScope.() -> Unit = {
    animateElementOutAll(component)
}
