/*
 * Robolectric tests of the app's local stores. One saves a user and messages for two users through
 * DbDataSource, then expects getAllMSGs to return only the named user's messages, in the order
 * they were saved, with every field intact. The other puts a token in Firebase's own preferences,
 * then expects MyFirebaseInstanceIdService.onTokenRefresh to copy it into the "saveLogin"
 * preferences, even over a different token already saved there.
 */
package com.brarobex.xlApp

import android.content.Context
import com.brarobex.xlApp.DBManager.DbDataSource
import com.brarobex.xlApp.PublicClasses.MSG
import com.brarobex.xlApp.PublicClasses.UserAccount
import com.brarobex.xlApp.Services.MyFirebaseInstanceIdService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * The date ends in "0" plus the id, so it gives a two-digit day only for ids 1 to 9; id 3 ends
     * in "-03", as the last check reads back.
     */
    private fun msg(id: Int, user: String, text: String) = MSG().apply { ID = id; userID = user; message = text; MSGType = 1; date = "2026-12-0$id" }

    @Test
    fun usersAndMessagesAreStoredAndReadBackPerUser() {
        val db = DbDataSource(Phone.app)
        db.saveUser(UserAccount().apply { ID = 7; name = "أحمد علي" })
        // The Arabic name checks that non-ASCII text comes back unchanged.
        assertEquals(listOf(7 to "أحمد علي"), db.getAllUsers().map { it.ID to it.name })

        db.saveMSG(msg(1, "7", "hello"))
        // The message for user "8" sits between the two for "7" and must be left out of the read
        // below without upsetting their order.
        db.saveMSG(msg(2, "8", "other"))
        db.saveMSG(msg(3, "7", "again"))
        val mine = db.getAllMSGs("7")
        assertEquals(listOf(1 to "hello", 3 to "again"), mine.map { it.ID to it.message })
        assertEquals(listOf("7", "7"), mine.map { it.userID })
        assertEquals(1, mine[0].MSGType)
        assertEquals("2026-12-03", mine[1].date)
    }

    @Test
    fun aRefreshedTokenIsSavedOverAnOldOne() {
        Phone.boot()
        val prefs = Phone.app.getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
        // The token as Google Play services leaves it in Firebase's own store.
        val senderId = Phone.app.getString(R.string.gcm_defaultSenderId)
        Phone.app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|$senderId|*", JSONObject().put("token", "play-token-9").put("appVersion", "20")
                .put("timestamp", System.currentTimeMillis()).toString()).commit()
        val service = Robolectric.buildService(MyFirebaseInstanceIdService::class.java).create().get()
        service.onTokenRefresh()
        assertEquals("play-token-9", prefs.getString("token", null))

        // A different token saved in the meantime must not survive the next refresh.
        prefs.edit().putString("token", "device-token-3").commit()
        service.onTokenRefresh()
        assertEquals("play-token-9", prefs.getString("token", null))
    }
}
