/*
 * Wraps a list of notifications with a success flag, message and action, each possibly null.
 */
package com.ralmemex.dep.model

import java.util.ArrayList

data class NotificationsList(val success: Boolean?,
                             val message: String?,
                             val action: String?,
                             val data: ArrayList<NotificationsDetailsData>?)
