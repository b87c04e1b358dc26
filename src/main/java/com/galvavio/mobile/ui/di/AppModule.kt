/*
 * Supplies Dagger with API interfaces, each built by RetrofitClient.create from its interface
 * class, so injected classes receive them without building them.
 */
package com.galvavio.mobile.ui.di

import com.galvavio.mobile.ui.header.api.ApiHeader
import com.galvavio.mobile.ui.lobby.api.HomePageApi
import com.galvavio.mobile.ui.viewmodel.ApiSettings
import com.jalnovan.kscore.helpers.RetrofitClient
import dagger.Module
import dagger.Provides

@Module
object AppModule
{
    // With no scope annotation, Dagger calls each of these methods again for every injection.
    @Provides
    fun provideHomePageApi(): HomePageApi
    {
        return RetrofitClient.create(HomePageApi::class.java)
    }
    @Provides
    fun provideApiSettings(): ApiSettings
    {
        return RetrofitClient.create(ApiSettings::class.java)
    }
    @Provides
    fun provideApiHeader(): ApiHeader
    {
        return RetrofitClient.create(ApiHeader::class.java)
    }
}
