package com.ralmemex.dep.cookies

import com.ralmemex.dep.util.Constants
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends every cookie kept in Constants.COOKIES back as a Cookie header. Before the first
 * Set-Cookie arrives COOKIES is not assigned yet, and the request goes out unchanged.
 */
class AddCookiesInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        val cookies = try { Constants.COOKIES } catch (e: UninitializedPropertyAccessException) { HashSet<String>() }
        for (cookie in cookies)
            builder.addHeader("Cookie", cookie)
        return chain.proceed(builder.build())
    }
}
