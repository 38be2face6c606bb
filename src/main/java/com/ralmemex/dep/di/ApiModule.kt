/*
 * Dagger module that provides the two Retrofit API interfaces and new LoginServices and
 * UserdataServices objects. Each API provider builds its own OkHttp client with 20-second connect
 * and read timeouts, retry on connection failure, and the two cookie interceptors. It then builds
 * Retrofit against the api.base.url system property, or the default host when that property is
 * unset, with Gson conversion and RxJava2 call adapters. The providers are unscoped, so Dagger
 * calls them again for every injection and no client is shared between injections.
 */
package com.ralmemex.dep.di

import android.util.Log
import com.ralmemex.dep.cookies.AddCookiesInterceptor
import com.ralmemex.dep.cookies.ReceivedCookiesInterceptor
import com.ralmemex.dep.model.LoginApi
import com.ralmemex.dep.model.LoginServices
import com.ralmemex.dep.model.UserdataApi
import com.ralmemex.dep.model.UserdataServices
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
class ApiModule {

    val domainName = "hotel-app.example"
    val certifacte = "sha256/g1/cJWiKpF4yuwd+CdmNU86Oztp5S6MnYudLPQzUO7g="

    @Provides
    fun provideLoginApi(): LoginApi {
        val TAG: String = "MyApp"
        // Stays null if the Retrofit build below throws.
        var retrofit: LoginApi? = null
        // The logging interceptor is configured but not attached to the client
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).readTimeout(20L, TimeUnit.SECONDS)

        // Interceptors run in the order they are added, so each outgoing request passes
        // AddCookiesInterceptor before ReceivedCookiesInterceptor.
        builder.addInterceptor(AddCookiesInterceptor())


        builder.addInterceptor(ReceivedCookiesInterceptor())
        try {
            // Retrofit rejects a base URL that does not end in a slash, so an overriding property
            // without one ends up in the catch block.
            retrofit = Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://hotel-app.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(builder.build())
                .build()
                .create(LoginApi::class.java)


        } catch (e: Exception) {
            Log.e(TAG, e.message, e)
        }

        // After a logged build failure retrofit is still null, so this assertion throws
        // NullPointerException instead of returning an API.
        return retrofit!!

    }

    @Provides
    fun provideLoginService(): LoginServices {
        // Unscoped, so every injection site gets a separate LoginServices.
        return LoginServices()
    }

    @Provides
    fun provideUserDataApi(): UserdataApi {
        // The logging interceptor is configured but not attached to the client
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BODY

        val builder = OkHttpClient.Builder()
            .connectTimeout(20L, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true).readTimeout(20L, TimeUnit.SECONDS)

        builder.addInterceptor(AddCookiesInterceptor())


        builder.addInterceptor(ReceivedCookiesInterceptor())
        // Unlike provideLoginApi, nothing here catches a build failure, so it reaches the Dagger
        // caller unchanged.
        return Retrofit.Builder()
            .baseUrl(System.getProperty("api.base.url", "https://hotel-app.example/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(builder.build())
            .build()
            .create(UserdataApi::class.java)
    }

    @Provides
    fun provideUserdatSerices(): UserdataServices {
        return UserdataServices()
    }

}
