/*
 * Exposes a factory that takes a controller and returns a bound reference to that controller's
 * actionManager.handleActions, typed as a suspend function over an optional action list and a
 * presentation.
 */
package com.valnolio.inthegametv.flexi

import com.valnolio.inthegametv.flexi.FlexiMainComponent.FlexiPresentation
import com.valnolio.inthegametv.flexi.domain.action.ActionManager
import com.valnolio.inthegametv.flexi.domain.model.FlexiAction

/**
 * The getter does not use its own receiver; the controller passed into the returned lambda
 * supplies the actionManager.
 */
internal val FlexiController.requestManagerHandleActionsReferenceFactory: (FlexiController) -> suspend (List<FlexiAction>?, FlexiPresentation) -> Unit
    get() = { requestManagerHandleActions(it) }

/**
 * A bound reference captures the actionManager value read at this call, so a later reassignment is
 * not seen.
 */
private fun requestManagerHandleActions(
    flexiController: FlexiController,
): suspend (List<FlexiAction>?, FlexiPresentation) -> Unit =
    flexiController.actionManager::handleActions
