package com.ralmemex.dep.cookies

import com.ralmemex.dep.util.Constants
import okhttp3.Interceptor
import okhttp3.Response
import java.util.HashSet

/**
 * Keeps the name=value part of each Set-Cookie header of a response in Constants.COOKIES,
 * replacing the cookies kept before. Responses without Set-Cookie leave them as they are.
 */
class ReceivedCookiesInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.headers("Set-Cookie").isNotEmpty()) {
            val cookies = HashSet<String>()
            for (header in response.headers("Set-Cookie"))
                cookies.add(header.substringBefore(";"))
            Constants.COOKIES = cookies
        }
        return response
    }
}
