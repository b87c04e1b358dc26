/*
 * Keeps program components, an Int-to-Int selection map, the selected component index and a loaded
 * flag; resetData returns them to the empty state that init sets up.
 */
package com.galvavio.mobile.ui.programs.controllers

import androidx.lifecycle.ViewModel
import com.galvavio.mobile.ui.programs.models.ProgramsComponent

class ProgramsViewModel : ViewModel() {
    lateinit var items: ArrayList<ProgramsComponent>
    lateinit var selectedItemMap: HashMap<Int, Int>
    var selectedComponent: Int = 0
    var dataLoaded:Boolean = false
    init {
        items = arrayListOf()
        selectedItemMap = hashMapOf()
    }

    fun resetData() {
        items.clear()
        selectedItemMap.clear()
        dataLoaded = false
        selectedComponent = 0
    }
}
