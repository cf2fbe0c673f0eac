/*
 * Tests where Splash goes next. With no saved login it opens Sections, and with userData saved in
 * "saveLogin" it opens Home on the first tab. The first test also checks the Firebase token log
 * and that auto-init is on.
 */
package com.brarobex.xlApp

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private fun nextScreen(): android.content.Intent {
        Robolectric.buildActivity(Splash::class.java).setup()
        // A real sleep, so that Splash's delayed start has happened before the started activities
        // are read.
        Thread.sleep(2300)
        // The first one is the system's permission request.
        return generateSequence { shadowOf(Phone.app).nextStartedActivity }.first { it.component?.packageName == Phone.app.packageName }
    }

    @Test
    fun startsLikeAPhoneAndOpensSections() {
        Phone.boot()
        assertEquals(Base::class.java, Phone.app.javaClass)
        assertEquals(Sections::class.java.name, nextScreen().component!!.className)
        // With no Firebase token available, Splash logs "missing" once under "Firebase-token".
        assertEquals("missing", ShadowLog.getLogsForTag("Firebase-token").single().msg)
        assertTrue(FirebaseMessaging.getInstance().isAutoInitEnabled)
    }

    @Test
    fun aSavedSignInOpensHomeOnTheFirstTab() {
        Phone.boot()
        // Any saved userData, even an empty JSON object, counts as being signed in.
        Phone.app.getSharedPreferences("saveLogin", Context.MODE_PRIVATE).edit().putString("userData", "{}").commit()
        val home = nextScreen()
        assertEquals(Home::class.java.name, home.component!!.className)
        assertEquals(0, home.getIntExtra("tab", -1))
    }
}
