package com.valnolio.inthegametv.domain.model.logs

import com.google.gson.Gson

/**
 * Content shown in the quick-log panel; by default its JSON form.
 */
interface ILogContent {
    fun toDisplayText(gson: Gson): String = gson.toJson(this)
}
