/*
 * Either a failure holding its Throwable or a success holding a token, each with display text.
 */
package com.valnolio.inthegametv.domain.model

sealed class AuthResult {
    abstract fun asString(): String
    data class Error(val ex: Throwable):AuthResult() {
        override fun asString() = ex.message ?: ex.toString()

    }
    data class Open(val token: String):AuthResult() {
        override fun asString() = "Login"
    }
}
