package com.galvavio.mobile.ui.lobby.controllers

import androidx.lifecycle.Observer

/**
 * Adapts a function to a LiveData [Observer].
 *
 * @property function The function to execute when the LiveData value changes.
 */
internal class HomePageObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
  /**
   * Forwards every value unchanged to the function, including null.
   */
  override fun onChanged(value: Any?) {
    function(value)
  }
}
