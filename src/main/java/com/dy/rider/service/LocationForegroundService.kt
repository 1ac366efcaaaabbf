/*
 * Runs a foreground service of location type so the process keeps getting location while in the
 * background. Each start command ensures the notification channel exists on Android 8 and later,
 * and builds an ongoing notification that reopens the app. It then promotes the service with
 * startForeground.
 */
package com.dy.rider.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.dy.rider.R

/**
 * Keeps the app in the foreground while the rider is working, so location keeps running.
 * Started by MainActivity and never stopped.
 */
class LocationForegroundService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Channels exist only from Android 8; calling this again with the same id on later starts
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "定位服务", NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Tapping the notification brings the app's task back, as the launcher icon does.
        val pendingIntent = packageManager.getLaunchIntentForPackage(packageName)?.let {
            PendingIntent.getActivity(
                this, 0, it,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            )
        }
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("正在后台定位")
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the foreground type is passed explicitly, and it must be one the
            // manifest declares for this service.
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // After the system kills the process the service is recreated, possibly with a null
        // intent; the intent is never read here.
        return START_STICKY
    }

    companion object {
        private const val CHANNEL_ID = "location_foreground"
        private const val NOTIFICATION_ID = 1001
    }
}
