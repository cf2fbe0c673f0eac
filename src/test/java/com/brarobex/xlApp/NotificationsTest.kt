/*
 * Tests push handling and the Notifications tab. receive builds MyFirebaseMessagingService and
 * gives it a RemoteMessage carrying the given data. A complete push of type "1" is stored in the
 * local database, reported to the back end, shown as a system notification and counted in
 * notificationCount.txt. A push of another type, or one missing a field, leaves no notification
 * and no stored row. The last test drives the tab's register button through its no-token,
 * server-down and success cases.
 */
package com.brarobex.xlApp

import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarobex.xlApp.DBManager.DbOpenHelper
import com.brarobex.xlApp.Services.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    @Before
    fun signedIn() = Phone.signIn()

    private val prefs get() = Phone.app.getSharedPreferences("saveLogin", Context.MODE_PRIVATE)

    private fun notificationsTab(): View {
        // Opens a new Home on tab 1 and returns the view of its single TabNotifications fragment.
        return Phone.home(1).get().supportFragmentManager.fragments.filterIsInstance<TabNotifications>().single().requireView()
    }

    private fun receive(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("100000000000@gcm.googleapis.com").setData(mapOf(*data)).build())
    }

    @Test
    fun aPushIsStoredReportedShownAndListed() {
        receive("type" to "1", "id" to "55", "title" to "Exams", "message" to "Exams start on Sunday", "date" to "2026-12-01")
        // The status is reported in the background under keys that begin with database, StudId and
        // notification ID, here "nour_db/7/55/".
        Phone.settle { Phone.backend.notificationStatuses.any { it.startsWith("nour_db/7/55/") } }
        val manager = shadowOf(Phone.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val first = manager.allNotifications.single()
        assertEquals("EMDTKotlin", first.channelId)
        assertEquals("Exams", shadowOf(first).contentTitle)
        assertEquals(Home::class.java.name, shadowOf(first.contentIntent).savedIntent.component!!.className)
        // The first push sets the count file to "1".
        assertEquals("1", Phone.app.openFileInput("notificationCount.txt").reader().readText())

        receive("type" to "1", "id" to "56", "title" to "Fees", "message" to "Pay the fees", "date" to "2026-12-02")
        // A second push replaces the first notification with a summary, so there is still only
        // one, with a number of 2.
        val second = manager.allNotifications.single()
        assertEquals(Phone.app.getString(R.string.multiNotificationTitle), shadowOf(second).contentTitle)
        assertEquals(Phone.app.getString(R.string.multiNotificationMessage), shadowOf(second).contentText)
        assertEquals(2, second.number)

        // A notice stored for every user (userID 0).
        val helper = DbOpenHelper(Phone.app)
        // The row goes straight into the table through DbOpenHelper, so the tab must read user-0
        // rows as well as the student's own.
        helper.writableDatabase.insert(helper.notificationTable, null, ContentValues().apply {
            put(helper.notificationTitle, "Holiday"); put(helper.notificationContent, "No classes")
            put(helper.notificationDate, "2026-12-03"); put(helper.userID, 0)
        })
        helper.close()
        val list = notificationsTab().findViewById<RecyclerView>(R.id.recyclerView)
        // The three rows appear in the reverse of the order they were added.
        Phone.settle { list.childCount == 3 }
        assertEquals(listOf("Holiday", "Fees", "Exams"), (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() })
    }

    @Test
    fun anIgnoredOrIncompletePushStoresAndShowsNothing() {
        // Pushes with type "0", with no type and with no message are each dropped.
        receive("type" to "0", "id" to "57", "title" to "T", "message" to "M", "date" to "D")
        receive("id" to "58", "title" to "T", "message" to "M", "date" to "D")
        receive("type" to "1", "id" to "59", "title" to "T", "date" to "D")
        val manager = shadowOf(Phone.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(manager.allNotifications.isEmpty())
        assertTrue(com.brarobex.xlApp.DBManager.DbDataSource(Phone.app).getAllNotifications().isEmpty())
    }

    @Test
    fun theRegisterButtonNeedsATokenAndTheServerThenRegistersThePhone() {
        val tab = notificationsTab()
        val register = tab.findViewById<Button>(R.id.btn_registerMyPhone)
        // With no saved token, the button only asks the user to check GPS and the connection.
        register.performClick()
        assertEquals(Phone.app.getString(R.string.tokenNotSentMakeSureOfTheGPSandInterConnection), ShadowToast.getTextOfLatestToast())

        Phone.saveLogin("token" to "device-token-2")
        // With a token but the server down, the toast reports that the token was not sent and
        // isRegistered stays false.
        Phone.whileServerDown {
            register.performClick()
            Phone.settle { ShadowToast.getTextOfLatestToast() == Phone.app.getString(R.string.tokenNotSent) }
        }
        assertFalse(prefs.getBoolean("isRegistered", false))
        register.performClick()
        Phone.settle { prefs.getBoolean("isRegistered", false) }
        assertEquals("device-token-2", Phone.backend.tokens["nour_db/7"])
        assertEquals(Phone.app.getString(R.string.yourPhoneIsRegistered), ShadowToast.getTextOfLatestToast())
        // Once the phone is registered, a new tab hides the register layout.
        assertEquals(View.GONE, notificationsTab().findViewById<LinearLayout>(R.id.layout_registerMyPhone).visibility)
    }
}
