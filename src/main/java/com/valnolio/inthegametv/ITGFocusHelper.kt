/*
 * Decides which view should get focus during a focus search by sorting the current and proposed
 * views by whether they sit inside a flexi component. focusSearch finds the panel kind of both
 * views, then tries candidates in order: it lets the proposed view through when neither view is in
 * a panel, then tries focusFlexiBlock, then focusBlock4, and otherwise keeps the currently focused
 * view. The helper has no fields, so its calls share no state and need no order.
 */
package com.valnolio.inthegametv

import android.view.View
import android.view.ViewParent
import com.valnolio.inthegametv.flexi.components.base.FlexiBaseComponent
import com.valnolio.inthegametv.utils.Logger

class ITGFocusHelper {

    fun focusSearch(focused: View?, newFocus: View?): View? {
        val newFocusPanelKind = newFocus?.let { panelKind(newFocus) }
            ?: ITGFocusHelper.Panel.NONE
        val oldFocusPanelKind = focused?.let { panelKind(focused) }
            ?: ITGFocusHelper.Panel.NONE
        // Both candidate lookups are lazy, so each runs at most once and only when an earlier
        // branch of the when below has not already decided; reading .value twice in one branch
        // computes it once.
        val focusFlexiBlock = lazy {
            focusFlexiBlock(
                oldFocusPanelKind = oldFocusPanelKind,
                newFocusPanelKind = newFocusPanelKind,
                newFocus = newFocus
            )
        }

        val focusBlock4 = lazy {
            focusBlock4(
                newFocusPanelKind = newFocusPanelKind,
                newFocus = newFocus
            )
        }
        // Example: focused outside any flexi (NONE) and newFocus inside one (FLEXI) fails the
        // first branch, focusFlexiBlock gives null because the old kind is not FLEXI, and
        // focusBlock4 returns newFocus. With focused in a flexi and newFocus outside, both blocks
        // give null and focus stays on focused, so focus cannot leave a flexi for a view outside
        // one.
        val focus = when {
            oldFocusPanelKind == ITGFocusHelper.Panel.NONE &&
                    newFocusPanelKind == ITGFocusHelper.Panel.NONE -> newFocus
            focusFlexiBlock.value != null -> focusFlexiBlock.value
            focusBlock4.value != null -> focusBlock4.value
            else -> focused
        }

        val focusPanelKind = focus?.let {
            panelKind(focus)
        }

        Logger.d(
            this::class.java.simpleName,
            "focused $focused newFocus $newFocus focus $focus oldFocusPanelKind $oldFocusPanelKind newFocusPanelKind $newFocusPanelKind"
        )
        // Focus never moves into a pop-up; keep the current focus instead
        return if (focusPanelKind != ITGFocusHelper.Panel.POP_UP) {
            focus
        } else {
            focused
        }
    }

    private fun focusFlexiBlock(
        oldFocusPanelKind: Panel,
        newFocusPanelKind: Panel,
        newFocus: View?
    ): View? {
        // Returns the proposed view only when focus moves from a flexi to another panel view; null
        // passes the choice on to the next candidate.
        return if (oldFocusPanelKind == Panel.FLEXI && newFocusPanelKind != Panel.NONE) {
            newFocus
        } else {
            null
        }
    }

    private fun focusBlock4(newFocusPanelKind: Panel, newFocus: View?): View? {
        return if (newFocusPanelKind != Panel.NONE) {
            offeredFocus(newFocus)
        } else {
            null
        }
    }

    private fun panelKind(view: View): ITGFocusHelper.Panel {
        return when {
            isFlexiPart(view) -> ITGFocusHelper.Panel.FLEXI
            else -> ITGFocusHelper.Panel.NONE
        }
    }

    // A view belongs to a flexi when it or any of its ancestors is a flexi component
    private fun isFlexiPart(view: View): Boolean {
        // The recursion climbs the parent chain and stops at the first parent that is not a View,
        // including a null parent of a detached view.
        val newFocusParent = view.parent
        return when {
            view is FlexiBaseComponent<*> -> true
            newFocusParent is View -> isFlexiPart(newFocusParent)
            else -> false
        }
    }

    /**
     * With the default alternativeFocus of null, a single-argument call returns its argument
     * unchanged.
     */
    private fun offeredFocus(offeredFocus: View?, alternativeFocus: View? = null): View? {
        return if (offeredFocus == null) {
            alternativeFocus
        } else {
            offeredFocus
        }
    }

    enum class Panel {
        POP_UP, FLEXI, NONE
    }
}
