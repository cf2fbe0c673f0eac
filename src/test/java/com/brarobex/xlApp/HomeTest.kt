/*
 * Robolectric tests for the signed-in Home screen. Each test starts from the student login that
 * Phone.signIn saves and builds Home on a chosen tab through Phone.home. They then check the
 * toolbar, the drawer header, the tab titles, the loading dialog of the two web tabs, back
 * handling on the chat tab and every drawer item, including logout.
 */
package com.brarobex.xlApp

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun signedIn() = Phone.signIn()

    /**
     * Returns the activity after Robolectric has taken it through setup, so its views are already
     * built.
     */
    private fun home(tab: Int) = Phone.home(tab).get()

    /**
     * Fires a drawer menu item as a tap would, without opening the drawer first.
     */
    private fun Home.select(item: Int) = findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)

    @Test
    fun showsTheUniversityTheStudentAndFourTabs() {
        // Stores a count of 3 so the test can see that opening Home resets the file to "0".
        Phone.app.openFileOutput("notificationCount.txt", Context.MODE_PRIVATE).use { it.write("3".toByteArray()) }
        val home = home(1)
        // The title is the universityName saved by Phone.signIn, and the header shows the name and
        // RollNo from the saved userData JSON.
        assertEquals("جامعة النور", home.findViewById<Toolbar>(R.id.toolbar).title)
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("أحمد علي", header.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals("1001", header.findViewById<TextView>(R.id.userRollNo).text.toString())
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(
            listOf("Student data", "Notifications", "Chatting", "My organization"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
        )
        // The tab extra of 1 chooses the Notifications page.
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
        assertEquals("0", Phone.app.openFileInput("notificationCount.txt").reader().readText())
    }

    @Test
    fun theWebPagesShowTheLoadingDialogAndBackStaysOnTheChat() {
        val home = home(0)
        val pager = home.findViewById<ViewPager>(R.id.viewpager)
        // Pages 2 and 3 are the Chatting and My organization web tabs. Resetting the dialog shadow
        // after each page means the second page cannot pass by finding the first page's dialog.
        for (page in listOf(2, 3)) {
            pager.currentItem = page
            val loading = ShadowDialog.getLatestDialog() as ProgressDialog
            assertEquals(home.getString(R.string.loadingWebSite), shadowOf(loading).message)
            ShadowDialog.reset()
        }
        pager.currentItem = 2
        // On the Chatting page, back shows a toast and leaves Home open.
        home.onBackPressed()
        assertEquals(home.getString(R.string.useBackButtonToGoBack), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
    }

    @Test
    fun theDrawerOpensEachPlace() {
        val home = home(3)
        home.select(R.id.personalInfo)
        assertEquals(0, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
        home.select(R.id.aboutUs)
        // nextStartedActivity removes the intent it returns, so each check sees only the activity
        // started by the item selected just before it.
        assertEquals(AboutUs::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.select(R.id.XLWebsite)
        assertEquals(XLWebsite::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        home.select(R.id.language)
        assertTrue((ShadowDialog.getLatestDialog() as Dialog).isShowing)
    }

    @Test
    fun logoutForgetsTheSignInButNotTheLanguage() {
        // A saved language makes sure logout clears only the "saveLogin" file.
        Phone.app.getSharedPreferences("Language", Context.MODE_PRIVATE).edit().putString("lang", "en").commit()
        val home = home(0)
        home.select(R.id.logout)
        assertTrue(Phone.app.getSharedPreferences("saveLogin", Context.MODE_PRIVATE).all.isEmpty())
        assertEquals("en", Phone.app.getSharedPreferences("Language", Context.MODE_PRIVATE).getString("lang", null))
        assertTrue(home.isFinishing)
    }
}
