/*
 * Mutable holder of a styled Spanned title, an optional id and a required path.
 */
package com.ralmemex.dep.model

import android.text.Spanned

data class DrawerItem(var title: Spanned, var id: String = "", var path: String)
