package api

/** Serialization failure, with optional [message] describing the issue and [errorMessage]. */
public data class SerializationError(val message: String?, val errorMessage: String? = null) : ApiError
