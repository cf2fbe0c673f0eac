/*
 * Tests AboutUs, reached from a button on Sections, whose buttons dial a number and close the
 * screen. It also checks the four tabs and pages of VPager. The button helper finds buttons by
 * their text, so the tests do not depend on view IDs.
 */
package com.brarobex.xlApp

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallScreensTest {
    @Before
    fun signedIn() = Phone.signIn()

    /**
     * Searches the window's views depth-first for the first Button whose text matches the string
     * resource. The !! makes the test fail when no such button exists.
     */
    private fun Activity.button(text: Int): Button {
        fun find(group: ViewGroup): Button? = (0 until group.childCount).map { group.getChildAt(it) }.firstNotNullOfOrNull {
            if (it is Button && it.text == getString(text)) it else (it as? ViewGroup)?.let(::find)
        }
        return find(window.decorView as ViewGroup)!!
    }

    @Test
    fun sectionsOpensAboutUsWhichDialsAndCloses() {
        val sections = Robolectric.buildActivity(Sections::class.java).setup().get()
        sections.button(R.string.aboutUs).performClick()
        assertEquals(AboutUs::class.java.name, shadowOf(sections).nextStartedActivity.component!!.className)

        val about = Robolectric.buildActivity(AboutUs::class.java).setup().get()
        about.button(R.string.callUs).performClick()
        val dial = shadowOf(about).nextStartedActivity
        // Call us starts the dialer with a tel: URI rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel", dial.data!!.scheme)
        about.button(R.string.close).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun vPagerShowsItsFourTabs() {
        val pager = Robolectric.buildActivity(VPager::class.java).setup().get()
        val tabs = pager.findViewById<TabLayout>(R.id.tabs)
        // Tab titles and the adapter's page count must both be four.
        assertEquals(listOf("Camera", "Notifications", "Chatting", "Our website"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(4, pager.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
    }
}
