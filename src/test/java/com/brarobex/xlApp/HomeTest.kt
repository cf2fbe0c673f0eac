package com.brarobex.xlApp

import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun signedIn() {
        Phone.boot()
        Phone.saveLogin(
            "userData" to """{"StudId":7,"StudArName":"أحمد علي","RollNo":1001}""", "universityName" to "جامعة النور",
            "universityDB" to "nour_db", "webAppName" to "UniversitiesApp", "webSite" to "https://nour.example/",
            "password" to "pass1001", "logintype" to "Student"
        )
    }

    @Test
    fun showsTheUniversityTheStudentAndFourTabs() {
        val controller = Robolectric.buildActivity(Home::class.java, Intent(Phone.app, Home::class.java).putExtra("tab", 1)).setup()
        val home = controller.get()
        println("home " + home + " finishing " + home.isFinishing)
        assertEquals("جامعة النور", home.findViewById<Toolbar>(R.id.toolbar).title)
        val header = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        assertEquals("أحمد علي", header.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals("1001", header.findViewById<TextView>(R.id.userRollNo).text.toString())
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Student data", "Notifications", "Chatting", "My organization"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(1, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }
}
