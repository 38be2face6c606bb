/*
 * Holds an Activity reference passed at construction and declares no members.
 */
package com.ralmemex.dep.util

import android.app.Activity

class LocationUtils(private var pActivity: Activity) {

}
