/*
 * Fetches the channel list for an account and environment from the settings host. create builds
 * its own OkHttp client with user-agent and channel-check interceptors, adding the profiler only
 * when logs are enabled. It does not use NetworkManager's clients, and each call builds a new
 * client and Retrofit instance.
 */
package com.valnolio.inthegametv.network

import com.localebro.okhttpprofiler.OkHttpProfilerInterceptor
import com.valnolio.inthegametv.data.Channel
import com.valnolio.inthegametv.di.LibraryModule
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface ITGChannelCheckService {


    /**
     * Both path parts fill one file name: accountId "abc" with env "prod" requests
     * "channels/abc__prod.json".
     */
    @GET("channels/{accountId}__{env}.json")
    fun channelCheck(@Path("accountId") accountId : String?, @Path("env") suffix : String?) : Call<List<Channel>>



    companion object {
        fun create(): ITGChannelCheckService {

            val client = OkHttpClient().newBuilder()
                    .addInterceptor(UserAgentInterceptor())
                    .addInterceptor(ChannelCheckInterceptor())
                    .apply { if(LibraryModule.enableLogs){
                        // The profiler interceptor is added only when LibraryModule.enableLogs is
                        // set.
                        addInterceptor(
                            OkHttpProfilerInterceptor()
                        )
                    }
                    }
                    .build()

            // This uses default Gson settings and the environment's settings URL.
            val retrofit = Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(LibraryModule.environment.settingsURL)
                    .client(client)
                    .build()
            return retrofit.create(ITGChannelCheckService::class.java)

        }
    }
}
