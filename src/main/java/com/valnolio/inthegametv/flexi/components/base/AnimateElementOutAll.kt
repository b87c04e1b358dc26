/*
 * Animates a component out while its child components animate out alongside it. A container's
 * child views and a button's view-group children each get their own timed async job. The caller
 * resumes once the component's own animation has finished.
 */
package com.valnolio.inthegametv.flexi.components.base

import androidx.core.view.children
import com.valnolio.inthegametv.flexi.components.interact.FlexiButtonComponent
import com.valnolio.inthegametv.flexi.components.layout.FlexiContainerComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Animates out the provided component together with its child components.
 */
internal suspend fun CoroutineScope.animateElementOutAll(component: FlexiBaseComponent<*>) {
    val container = (component as? FlexiContainerComponent)
    val containerAnim = container?.childComponent?.children
        ?.mapNotNull { it as? FlexiBaseComponent<*> }
        ?.map {
            async {
                // Each child's time limit is the parent model's total out-time. When the model or
                // value is missing, the limit is 0, so withTimeoutOrNull returns null without
                // running the child's animation.
                withTimeoutOrNull(component.model?.animations?.animationOutTotalTime ?: 0L) {
                    it.animateElementOut()
                }
            }
        } ?: emptySequence()

    val buttonAnimation = (component as? FlexiButtonComponent)
    val buttonAnim = buttonAnimation?.viewGroup?.children
        ?.mapNotNull { it as? FlexiBaseComponent<*> }
        ?.map {
            async {
                withTimeoutOrNull(component.model?.animations?.animationOutTotalTime ?: 0L) {
                    it.animateElementOut()
                }
            }
        } ?: emptySequence()

    val componentAnim = async {
        animateComponentOut(component)
    }

    // The child sequences are lazy, so their jobs are created here, after the component's own job
    val animateJobs = listOf<Deferred<*>>(componentAnim) + containerAnim + buttonAnim
    animateJobs.forEach { it.start() }

    // Only the component's own job is awaited. The child jobs belong to the receiver scope and may
    // still be running when this returns.
    componentAnim.await()
}
