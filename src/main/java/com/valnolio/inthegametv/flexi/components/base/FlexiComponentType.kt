package com.valnolio.inthegametv.flexi.components.base

/**
 * The part an element plays in the component tree, for impression events: layouts, buttons and
 * their descendants send none.
 */
enum class FlexiComponentType {
    ELEMENT,
    LIST,
    LIST_ITEM,
    LIST_COLUMN,
    LIST_ITEM_DESCENDANT,
    CONTAINER,
    CONTAINER_DESCENDANT,
    BUTTON,
    BUTTON_SECTION,
    BUTTON_DESCENDANT
}
