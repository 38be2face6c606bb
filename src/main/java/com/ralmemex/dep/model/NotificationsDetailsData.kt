/*
 * Holds one notification's fields, all as nullable strings, so callers must handle null for each,
 * including the identifier and creation time.
 */
package com.ralmemex.dep.model

/**
 * Equality and hashing compare all nine fields.
 */
data class NotificationsDetailsData(val notification_id: String?,
                                    val hotelName: String?,
                                    val notification_image: String?,
                                    val notification_language_description: String?,
                                    val notification_order_id: String?,
                                    val notification_title: String?,
                                    val notification_comment: String?,
                                    val createdOn: String?,
                                    val notification_type: String?)
