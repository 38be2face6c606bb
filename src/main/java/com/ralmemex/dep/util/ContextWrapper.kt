/*
 * Builds a locale-switched context. wrap copies the base context's configuration, sets the locale
 * on the copy, and wraps a context created from it, so the original configuration stays unchanged.
 */
package com.ralmemex.dep.util

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

class ContextWrapper(base: Context) : android.content.ContextWrapper(base) {

    companion object {
        /**
         * Returns a context whose resources resolve in the given locale, for attachBaseContext.
         */
        @JvmStatic
        fun wrap(context: Context?, newLocale: Locale): ContextWrapper {
            // A null context throws here.
            val configuration = Configuration(context!!.resources.configuration)
            configuration.setLocale(newLocale)
            return ContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
