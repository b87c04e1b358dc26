package api

/** Generic error, with optional [message] and [errorMessage]. */
public data class GenericError(val message: String?, val errorMessage: String? = null) : ApiError
