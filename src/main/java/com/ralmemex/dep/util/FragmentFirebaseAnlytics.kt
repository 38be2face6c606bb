/*
 * Logs a Firebase Analytics screen_view event for the given context, using the one className
 * string as both the screen name and the screen class.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FragmentFirebaseAnlytics {

    fun addScreenTime(className: String, context: Context) {
        val analytics = FirebaseAnalytics.getInstance(context)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, className)
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, className)
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }
}
