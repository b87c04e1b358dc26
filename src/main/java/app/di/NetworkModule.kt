/*
 * Builds the network layer as Koin singletons: one configured Ktor client, a token store, the
 * event API client and two repositories. Each repository is wired from bindings by type or by
 * qualifier, so the client and storage instances are shared across the graph.
 */
package app.di

import api.AuthTokenStore
import api.EventApiClient
import app.repository.EventRepository
import app.repository.EventRepositoryImpl
import app.repository2.UserRepository2
import app.repository2.UserRepositoryImpl2
import io.ktor.client.HttpClient
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.header
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import org.koin.core.qualifier.named
import org.koin.dsl.module

val networkModule = module {
    // A single instance means every consumer shares one connection pool, timeout and logging
    // setup.
    single<HttpClient> {
        HttpClient(Android) {
            install(HttpTimeout) {
                // The request limit covers the whole call, while connecting alone has half that
                // budget.
                requestTimeoutMillis = 10_000L
                connectTimeoutMillis = 5_000L
            }
            install(ContentNegotiation) {
                json(
                    kotlinx.serialization.json.Json {
                        prettyPrint = true;
                        isLenient = true;
                        // Lets responses carry fields the models lack without failing decoding.
                        ignoreUnknownKeys = true;
                    }
                )
            }
            install(Logging) {
                logger = KtorLogger()
                // BODY logs headers and full payloads through KtorLogger.
                level = LogLevel.BODY
            }
            defaultRequest {
                // Sets a JSON content type on every request unless a call overrides it.
                header(HttpHeaders.ContentType, ContentType.Application.Json)
            }
        }
    }

    single<AuthTokenStore> { AuthTokenStore() }
    // Each get() resolves by type when the singleton is first requested, and a binding Koin cannot
    // find fails at that moment.
    single<EventApiClient> { EventApiClient(baseUrls = get(), client = get()) }
    single<EventRepository> { EventRepositoryImpl(
        userDataStorage = get(),
        categoryStorage = get(named("category")),
        deviceTypeProvider = get(),
        locationProvider = get(),
        userAgentProvider = get(),
        dmpServerApi = get(),
        dispatcher = get(named("IO")),
        config = get()
    )
    }
    single<UserRepository2> { UserRepositoryImpl2(
        userDataStorage = get(),
        dmpServerApi = get(),
        advertisementIdProvider = get(),
        dispatcher = get(named("IO")),
        config = get()
    )
    }
}
