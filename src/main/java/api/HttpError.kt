package api

/** HTTP error with [code], optional [errorBody], and [errorMessage]. */
public data class HttpError(
    val code: Int,
    val errorBody: String?,
    val errorMessage: String?
) : ApiError
