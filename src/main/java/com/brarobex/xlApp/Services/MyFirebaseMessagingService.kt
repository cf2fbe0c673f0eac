/*
 * Handles incoming Firebase data messages. sendNotification reads the "type" field. For type 1 it
 * saves the message through DbDataSource, and only when that save returns a positive value does it
 * continue. It then reports the status on a background task, makes sure the notification channel
 * exists, and posts one system notification. The running notification count is kept in the private
 * file notificationCount.txt: LastNotificationCount reads it, and the incremented value is shown
 * and written back. Any exception, such as a missing field or a non-numeric type, is caught and
 * logged, so a bad message shows nothing.
 */
package com.brarobex.xlApp.Services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.brarobex.xlApp.DBManager.DbDataSource
import com.brarobex.xlApp.Home
import com.brarobex.xlApp.PublicClasses.NotificationClass
import com.brarobex.xlApp.R
import com.brarobex.xlApp.WebServices.CallWebService
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter

class MyFirebaseMessagingService : FirebaseMessagingService(){
    /**
     * This is set from each saved message's id; no code in this class reads it.
     */
    var NotificationID = 0
    /**
     * This is passed to every status report; this class never changes it from its empty start
     * value.
     */
    var HireDate = ""
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        sendNotification(remoteMessage)
    }

    private fun sendNotification(remoteMessage: RemoteMessage) {
       try
       {
           Log.i("RemoteMessage",remoteMessage.data.toString())
           // A missing "type" throws here, and a non-numeric one throws in toInt; both reach the
           // catch below, so the message is dropped.
           val type = remoteMessage.data["type"]!!
           // Types other than 1 match no branch that does any work and are ignored, just like 0.
           when(type.toInt())
           {
               1 -> {
                   val id = remoteMessage.data["id"]
                   var title = remoteMessage.data["title"]
                   var msg = remoteMessage.data["message"]
                   val date = remoteMessage.data["date"]

                   val notifiDB = DbDataSource(this )
                   val notifiDetails =  NotificationClass(id!!.toInt(),title!!,msg!!,date!!)

                   // A save result of 0 or less skips the status report, the notification and the
                   // count update.
                   if(notifiDB.saveNotification(notifiDetails) > 0)
                   {
                       NotificationID = id.toInt()
                       // The id goes with the task, so a later message can't change it before the
                       // task reads it on its background thread.
                       saveNotificationStatus().execute(id) // report the notification status to the server
                       val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                       // Notification channels exist only from Android 8.0 (API 26) on; creating
                       // an existing channel id again does not reset settings the user has
                       // changed.
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                           val name: CharSequence = "EDMT Notification"
                           val importance = NotificationManager.IMPORTANCE_MAX
                           val mChannel = NotificationChannel("EMDTKotlin", name, importance)
                           mChannel.description = "Here we write some notification details"
                           mChannel.enableLights(true)
                           mChannel.lightColor = Color.RED
                           // Times are in milliseconds: wait 0, vibrate 1000, pause 500, vibrate
                           // 500.
                           mChannel.vibrationPattern = longArrayOf(0, 1000, 500, 500)
                           mChannel.enableVibration(true)
                           notificationManager.createNotificationChannel(mChannel)
                       }
                       val intent = Intent(this, Home::class.java)
                       intent.putExtra("tab",0)
                       intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                       // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares
                       // one PendingIntent whose extras follow the latest intent, which opens Home
                       // on tab 0.
                       val pendingIntent = PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT)
                       // For example, a saved count of 2 gives notCnt 3, so the generic
                       // multi-notification strings replace this message's title and text.
                       var notCnt = LastNotificationCount() + 1 // GET LAST NOTIFICATION COUNT FROM THE LOCAL FILE
                       if(notCnt > 1)
                       {
                           title = getResources().getString(R.string.multiNotificationTitle)
                           msg = getResources().getString(R.string.multiNotificationMessage)
                       }
                       val builder = NotificationCompat.Builder(this, "EMDTKotlin")
                       // The setAutoCancel(true) later in the chain overrides this false, so
                       // tapping the notification dismisses it.
                       builder.setAutoCancel(false)
                           .setDefaults(Notification.DEFAULT_ALL)
                           .setWhen(System.currentTimeMillis())
                           .setSmallIcon(R.drawable.ic_notifications_black_24dp)
                           .setContentTitle(title)
                           .setContentText(msg)
                           .setContentIntent(pendingIntent)
                           .setNumber(notCnt)
                           .setAutoCancel(true)
                       // The fixed id 1 makes each new notification replace the previous one
                       // rather than stack, which is why the count and the generic text are used.
                       notificationManager.notify(1,builder.build())
                       // SAVE THE NOTIFICATION COUNT FOR FUTURE USE
                       try {
                           // MODE_PRIVATE overwrites the file, so it holds only the latest count;
                           // if the write fails, the next message counts from the old value.
                           val outputStreamWriter = OutputStreamWriter(
                               openFileOutput("notificationCount.txt", Context.MODE_PRIVATE)
                           )
                           outputStreamWriter.write(notCnt.toString())
                           outputStreamWriter.flush()
                           outputStreamWriter.close()
                       }
                       catch (e: IOException) {
                       }
                   }
               }
               0 -> {  }
           }
       }
        catch (e : Exception)
       {
           Log.i("MyFCMMessaging",e.message+"")
       }
    }

    fun LastNotificationCount() : Int
    {
        val all = StringBuilder()

        // Checking first makes a missing file count as 0 instead of throwing when it is opened.
        if (fileList().contains("notificationCount.txt")) {
            try {
                val inputStreamReader = InputStreamReader(openFileInput("notificationCount.txt"))
                val bufferedReader = BufferedReader(inputStreamReader)
                var receiveString: String? = ""

                // The lambda assigns and returns the line in one expression, because Kotlin
                // assignments are not expressions; lines are joined with no separator.
                while ({ receiveString = bufferedReader.readLine(); receiveString }() != null) {
                    all.append(receiveString)
                }

                bufferedReader.close()
                inputStreamReader.close()
            }
            catch (e: IOException) {
            }
        } else {
            // no count saved yet
            all.append("0")
        }
        // If a read failure leaves the text empty or non-numeric, toInt throws
        // NumberFormatException, which sendNotification's catch absorbs.
        return all.toString().trim().toInt()
    }
    /**
     * It is an inner class so it can reach the service's preferences and HireDate; doInBackground
     * keeps the network call off the main thread.
     */
    inner class saveNotificationStatus() : AsyncTask<String, String, String>() {
         override fun doInBackground(vararg params: String?): String {
                val SP = getSharedPreferences("saveLogin",Context.MODE_PRIVATE)
                // With no saved userData, "{}" parses to an empty object instead of throwing.
                val user =JSONObject(SP.getString("userData","{}"))
                // Without a StudId, nothing is sent and the result is an empty string.
                if (user.has("StudId")) {
                    // params[0] is the notification id given to execute; a missing university
                    // database name is sent as an empty string.
                    val rsp = CallWebService().saveNotificationStatus(user.getInt("StudId"),params[0]!!.toInt(),HireDate,SP.getString("universityDB","").toString())
                    Log.v("response","saveNotificationStatus=="+rsp)
                    return rsp
                }
            return ""
          }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
         }
    }
    }
