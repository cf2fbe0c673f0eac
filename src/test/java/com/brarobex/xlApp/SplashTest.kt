package com.brarobex.xlApp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Test
    fun startsLikeAPhoneAndOpensSections() {
        Phone.boot()
        assertEquals(Base::class.java, Phone.app.javaClass)
        Robolectric.buildActivity(Splash::class.java).setup()
        Thread.sleep(2500)
        val next = shadowOf(Phone.app).nextStartedActivity
        assertEquals(Sections::class.java.name, next.component!!.className)
    }
}
