/*
 * Supplies a factory for a Gson TypeToken of Map<String, Any>; the private subclass lets Gson read
 * the full generic type at runtime.
 */
package com.valnolio.inthegametv.flexi

import com.google.gson.reflect.TypeToken

private class NotifyFlexiShowingTypeToken : TypeToken<Map<String, Any>>()

internal val FlexiController.Companion.notifyFlexiShowingTypeTokenFactory: () -> TypeToken<Map<String, Any>>
    get() = { NotifyFlexiShowingTypeToken() }
