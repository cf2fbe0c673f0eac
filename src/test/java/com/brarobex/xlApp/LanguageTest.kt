/*
 * Tests the language dialog, which is reached from the Sections menu or the Home drawer. Approving
 * a choice stores its code under "lang" in the "Language" preferences, and the open screen then
 * shows that language. The tests also check that a saved language is applied when the app starts
 * and when Home starts.
 */
package com.brarobex.xlApp

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.RadioGroup
import com.brarobex.xlApp.PublicClasses.Funs
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @Before
    fun signedIn() = Phone.signIn()

    /**
     * Null means no language has been stored.
     */
    private val saved get() = Phone.app.getSharedPreferences("Language", Context.MODE_PRIVATE).getString("lang", null)

    /**
     * Checks the given radio button, or none when language is null, in the latest dialog, clicks
     * approve or the given button, and then lets the main looper run once, since the settle
     * condition holds at once.
     */
    private fun choose(language: Int?, button: Int = R.id.approve) {
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        if (language != null) dialog.findViewById<RadioGroup>(R.id.languagesGroup).check(language)
        dialog.findViewById<Button>(button).performClick()
        Phone.settle { true }
    }

    @Test
    fun sectionsMenuStoresTheLanguageAndTheScreenShowsIt() {
        val controller = Robolectric.buildActivity(Sections::class.java).setup()
        val sections = controller.get()
        shadowOf(sections).clickMenuItem(R.id.languageMenu)
        // Cancelling, and then approving with no language picked, must both leave nothing saved.
        choose(null, R.id.cancel)
        shadowOf(sections).clickMenuItem(R.id.languageMenu)
        choose(null)
        assertNull(saved)

        shadowOf(sections).clickMenuItem(R.id.languageMenu)
        choose(R.id.franch)
        assertEquals("fr", saved)
        // The string is read through the controller's current activity, so it comes from the
        // resources as they are after the choice.
        assertEquals("À propos", controller.get().getString(R.string.aboutUs))
    }

    @Test
    fun homeDrawerStoresTheLanguageAndTheTabsShowIt() {
        val controller = Phone.home(0)
        controller.get().findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.language, 0)
        choose(R.id.arabic)
        assertEquals("ar", saved)
        assertEquals("الإشعارات", controller.get().findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.text)
    }

    @Test
    fun theSavedLanguageIsAppliedWhenTheAppAndHomeStart() {
        Phone.app.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putString("lang", "fr").commit()
        // Running the application's onCreate again makes it read the stored "fr" as it does when
        // the app starts.
        Phone.app.onCreate()
        assertEquals("Notifications", Phone.app.getString(R.string.Notifications))
        assertEquals("Discussion", Phone.app.getString(R.string.Chatting))

        // The counter starts at 0, the first Home raises it to 1 and a second Home leaves it at 1.
        Funs.languageSetterCounnter = 0
        val controller = Phone.home(0)
        assertEquals(1, Funs.languageSetterCounnter)
        assertEquals("Discussion", controller.get().findViewById<TabLayout>(R.id.tabs).getTabAt(2)!!.text)
        Phone.home(0)
        assertEquals(1, Funs.languageSetterCounnter)
    }
}
