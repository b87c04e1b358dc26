package api

/** What the API client's calls return: [ApiSuccess] with the data, or one of the [ApiError]s. */
sealed interface ApiResult<out T>

data class ApiSuccess<T>(val data: T) : ApiResult<T>

/** Common type of [HttpError], [SerializationError] and [GenericError]. */
interface ApiError : ApiResult<Nothing>
