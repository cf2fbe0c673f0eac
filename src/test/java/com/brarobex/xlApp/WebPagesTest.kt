/*
 * Robolectric tests of the app's web pages, each run after signing in with a password that needs
 * URL encoding. They check that the Home tabs' WebViews load their pages: the student data page is
 * posted with the encoded credentials, and the password is masked in the log. With no network,
 * each page must toast a connection failure. XLWebsite's back and forward buttons must toast at
 * either end of the history and otherwise move through it.
 */
package com.brarobex.xlApp

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.webkit.WebView
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.brarobex.xlApp.WebServices.HttpM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostingWebView::class])
class WebPagesTest {
    /**
     * The "&" and the space make a worked case for form encoding: "p&ss 1001" must be posted as
     * "p%26ss+1001".
     */
    @Before
    fun signedIn() = Phone.signIn(password = "p&ss 1001")

    private fun home(): Home {
        val home = Phone.home(0).get()
        // Page 3 is selected and Phone.settle is run before any tab is looked up, and the tests
        // expect the tab fragments to be attached by then.
        home.findViewById<ViewPager>(R.id.viewpager).currentItem = 3
        Phone.settle { true }
        return home
    }

    /**
     * single() fails the test if the fragment manager holds no fragment of type T, or more than
     * one.
     */
    private inline fun <reified T> Home.tab(): T = supportFragmentManager.fragments.filterIsInstance<T>().single()

    @Test
    fun theTabsOpenTheSignedInPages() {
        val home = home()

        // The custom PostingWebView shadow is reached through Shadow.extract, which returns the
        // shadow that @Config registered for the view.
        val studentData = Shadow.extract<PostingWebView>(home.tab<Tab_OurWebsite>().wv)
        assertEquals(HttpM.ipConfig + "UniversitiesApp/Default.aspx?c=3,5", studentData.lastLoadedUrl)
        assertEquals(
            "universityname=nour_db&username=1001&password=p%26ss+1001&logintype=Student&submit=submit&deviceType=mobile",
            String(studentData.postData!!)
        )
        // Exactly one INFO entry under the tag "postData" is expected; it must show password=***
        // and not the encoded password.
        val logged = ShadowLog.getLogsForTag("postData").single { it.type == Log.INFO }.msg
        assertTrue(logged.contains("password=***") && !logged.contains("p%26ss"))

        assertEquals("https://nour.example/", shadowOf(home.tab<Tab_MyMarks>().wv).lastLoadedUrl)
        assertEquals(HttpM.ipConfig + "UniversitiesApp/Chat.aspx", shadowOf(home.tab<Tab_Chatting>().wv).lastLoadedUrl)
    }

    @Test
    fun offlineEachPageSaysTheConnectionFailed() {
        val connectivity = Phone.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        home()
        // XLWebsite is started on its own, as the fourth page expected to report the failure.
        Robolectric.buildActivity(XLWebsite::class.java).setup()
        // Student data, Chatting, My organization and the XL site.
        assertEquals(4, ShadowToast.shownToastCount())
        assertTrue(ShadowToast.showedToast(Phone.app.getString(R.string.connectionFailed)))
    }

    @Test
    fun xlWebsiteMovesThroughItsHistory() {
        val site = Robolectric.buildActivity(XLWebsite::class.java).setup().get()
        val page = site.findViewById<WebView>(R.id.webview)
        assertEquals("https://webapp.example/", shadowOf(page).lastLoadedUrl)
        // With no history yet, each button shows its toast instead of moving.
        site.findViewById<Button>(R.id.backward).performClick()
        assertEquals(site.getString(R.string.canNotGoBackAnymore), ShadowToast.getTextOfLatestToast())
        site.findViewById<Button>(R.id.forward).performClick()
        assertEquals(site.getString(R.string.canNotGoForwardAnyMore), ShadowToast.getTextOfLatestToast())

        // The pages the user went through, as the phone's WebView keeps them.
        shadowOf(page).pushEntryToHistory("https://webapp.example/")
        // With two entries the page sits on the second, so one back makes forward possible and one
        // forward uses it up again.
        shadowOf(page).pushEntryToHistory("https://webapp.example/news")
        site.findViewById<Button>(R.id.backward).performClick()
        assertEquals(1, shadowOf(page).goBackInvocations)
        assertTrue(page.canGoForward())
        site.findViewById<Button>(R.id.forward).performClick()
        assertEquals(1, shadowOf(page).goForwardInvocations)
        assertFalse(page.canGoForward())
    }
}
