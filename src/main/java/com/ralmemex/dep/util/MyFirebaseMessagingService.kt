/*
 * Turns Firebase data messages into system notifications that open DashboardContainer.
 * onMessageReceived copies the known keys out of the data map, ignores any others, and hands them
 * to sendNotification. That method builds the launch intent and its PendingIntent. It then posts a
 * plain big-text notification at once, or, when an image name was sent, loads the image with Glide
 * and posts from the load callback. Messages whose data map is empty produce nothing here.
 */
package com.ralmemex.dep.util

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ralmemex.dep.R
import com.ralmemex.dep.view.DashboardContainer

class MyFirebaseMessagingService : FirebaseMessagingService() {


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Only the data payload drives the notification; keys missing from it leave the defaults
        // below, so a message without notificationType is routed as type "-1".
        if (remoteMessage.data.isNotEmpty()) {

            var notificationType = "-1"
            var recordId = "-1"

            var title = ""
            var body = ""
            var image = ""
            var hotelName = ""
            var fullDesc = ""
            var createdOn = ""
            remoteMessage.data.forEach { (key, value) ->

                when (key) {
                    "title" -> {
                        title = value
                    }
                    "body" -> {
                        body = value
                    }
                    "notificationType" -> {
                        notificationType = value
                    }
                    "orderId" -> {
                        // The orderId value travels as recordId and reaches the intent as the
                        // "offerId" extra.
                        recordId = value
                    }
                    "image" -> {
                        image = value
                    }
                    "hotelName" -> {
                        hotelName = value
                    }
                    "fullDesc" -> {
                        fullDesc = value
                    }
                    "createdOn" -> {
                        createdOn = value
                    }
                }

            }
            sendNotification(title, body, notificationType, recordId, image, hotelName, fullDesc, createdOn)
        }
    }

    private fun sendNotification(title: String, body: String, notificationType: String, orderId: String, image: String, hotelName: String, fullDesc: String, createdOn: String) {
        val intent: Intent?

        when (notificationType) {
            "1", "6" -> {

                // Types 1 and 6 pass only the type and the record id; every other type, including
                // the "-1" default, carries the display fields instead. With SINGLE_TOP, an
                // instance already at the top of the task receives the intent through onNewIntent
                // rather than a new copy being started.
                intent = Intent(this, DashboardContainer::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("NotificationType", notificationType)
                intent.putExtra("offerId", orderId)
            }
            else -> {
                intent = Intent(this, DashboardContainer::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("NotificationType", notificationType)
                intent.putExtra("title", title)
                intent.putExtra("imagePath", image)
                intent.putExtra("hotelName", hotelName)
                intent.putExtra("fullDesc", fullDesc)
                intent.putExtra("createdOn", createdOn)
            }
        }

        // Each notification gets a new request code, for example 4 then 6, so its PendingIntent is
        // distinct; with FLAG_UPDATE_CURRENT, a reused code would overwrite the extras of an
        // earlier notification that is still showing.
        Constants.count = Constants.count + 2

        // From Android 12 a PendingIntent must declare its mutability; this branch asks for a
        // mutable one there and an immutable one on older versions.
        val pendingIntent: PendingIntent =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                    this,
                    Constants.count,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }
        else {
            PendingIntent.getActivity(
                    this,
                    Constants.count,
                    intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val options = BitmapFactory.Options()
        options.inScaled = true

        // Custom layouts for the image notification: the collapsed view gets the hotel name and
        // title, and the expanded one also gets the image and body.
        val collapsedView = RemoteViews(packageName, R.layout.notification_view)
        val expandedView = RemoteViews(packageName, R.layout.notification_view_expanded)

        // The image field is a file name appended to a fixed upload path to form the download URL.
        val imageid = "https://cdn.example/assets/uploads/notifications/" + image
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager


        // Created before the asynchronous load and captured by the callback, which fills it in
        // only once the bitmap is ready. On Android 8 and later the notification is only shown if
        // a channel with this id exists.
        val builder = NotificationCompat.Builder(this, "GMS_APP_NOTIFICATIONS")
        // An empty image name skips Glide entirely; otherwise nothing is posted until Glide calls
        // back with either the bitmap or a failure.
        if (image != "") {
            Glide.with(this)
                    .asBitmap()
                    .apply(RequestOptions.centerCropTransform())
                    .load(imageid)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onLoadCleared(placeholder: Drawable?) {

                        }

                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            expandedView.setImageViewBitmap(R.id.headerImage, resource)
                            expandedView.setTextViewText(R.id.hotelName, hotelName)
                            expandedView.setTextViewText(R.id.title, title)
                            expandedView.setTextViewText(R.id.description, body)

                            collapsedView.setTextViewText(R.id.hotelName, hotelName)
                            collapsedView.setTextViewText(R.id.title, title)

                            // DecoratedCustomViewStyle draws the system header and actions around
                            // the custom collapsed and expanded views.
                            builder.setSmallIcon(R.drawable.notification_icon)
                                    .setContentTitle(title)
                                    .setContentText(body)
                                    .setCustomContentView(collapsedView)
                                .setCustomBigContentView(expandedView)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setSound(defaultSoundUri)
                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                                .setCategory(NotificationCompat.CATEGORY_CALL)
                                .setStyle(NotificationCompat.DecoratedCustomViewStyle())

                            builder.color = 0xBD213E
                            // A random id in 0..10000000 keeps successive notifications from
                            // replacing each other, though two equal draws would.
                            val notificationId: Int = (0..10000000).random()
                            notificationManager.notify(notificationId, builder.build())
                        }

                        // A failed download still posts the notification, using the same plain
                        // big-text layout as the no-image branch.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            super.onLoadFailed(errorDrawable)
                            val builder = NotificationCompat.Builder(this@MyFirebaseMessagingService, "GMS_APP_NOTIFICATIONS")
                                    .setSmallIcon(R.drawable.notification_icon)
                                    .setContentTitle(title)
                                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                                    .setContentText(body)
                                    .setContentIntent(pendingIntent)
                                    .setAutoCancel(true)
                                    .setSound(defaultSoundUri)
                                    .setCategory(NotificationCompat.CATEGORY_CALL)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)

                            builder.color = 0xBD213E
                            val notificationId: Int = (0..10000000).random()
                            notificationManager.notify(notificationId, builder.build())
                        }
                    })
        } else {
            val notificationBuilder = NotificationCompat.Builder(this, "GMS_APP_NOTIFICATIONS")
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(title)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
            notificationBuilder.color = 0xBD213E

            val notificationId: Int = (0..10000000).random()
            notificationManager.notify(notificationId, notificationBuilder.build())
        }
    }
}
