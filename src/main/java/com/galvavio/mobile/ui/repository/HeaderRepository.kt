/*
 * Fetches the header from a URL read from the shared config and wraps the outcome in a Result
 * instead of letting an exception escape.
 */
package com.galvavio.mobile.ui.repository

import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.header.api.ApiHeader
import com.galvavio.mobile.ui.header.dto.HeaderResponseDto
import jakarta.inject.Inject

class HeaderRepository @Inject constructor(
    private val api: ApiHeader
) {
    /**
     * The config lookup sits inside the try as well, so a failure there also becomes
     * Result.failure.
     */
    suspend fun fetchHeader(): Result<HeaderResponseDto> {
        return try {
            val url = MainConfig.main.getHeaderApiUrl()
            val response = api.getHeader(url)
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
