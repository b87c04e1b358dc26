/*
 * Loads the home page and a first report through the injected API, each from a location read from
 * the shared config. The home page comes back as a Result and the report as a nullable value.
 */
package com.galvavio.mobile.ui.repository

import com.galvavio.mobile.ui.configs.MainConfig
import com.galvavio.mobile.ui.lobby.api.HomePageApi
import com.galvavio.mobile.ui.lobby.models.dto.FirstReportDto
import com.galvavio.mobile.ui.lobby.models.dto.HomePageDto
import jakarta.inject.Inject

class MainRepository @Inject constructor(
    private val api: HomePageApi
) {
    suspend fun fetchHomePage(): Result<HomePageDto> {
        return try {
            val url = MainConfig.main.getHomePageApiUrl()
            val response = api.getHomePage(url)

            Result.success(response)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Any exception, from the config lookup or the call, yields null, so a caller sees a failed
     * request the same way as a missing primaryReport.
     */
    suspend fun fetchFirstReport(): FirstReportDto? {
        return try {
            val source = MainConfig.main.getCurrentSource("firstReportApi")
            val response = api.getFirstReport(source)
            response.primaryReport
        } catch (e: Exception) {
            null
        }
    }
}
