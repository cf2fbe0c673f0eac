/*
 * Tests MyUniversity, which opens with a category ID and a web-app name. It stores the category,
 * lists that category's universities from the back end in a grid, and opens Login with the tapped
 * university's details. For a category with no universities it shows the try-again layout instead.
 */
package com.brarobex.xlApp

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyUniversityTest {
    @Before
    fun boot() = Phone.boot()

    private fun open(cateID: String) = Robolectric.buildActivity(
        MyUniversity::class.java,
        Intent(Phone.app, MyUniversity::class.java).putExtra("CateID", cateID).putExtra("WebAppName", "UniversitiesApp")
    ).setup().get()

    @Test
    fun showsTheCategorysUniversitiesAndOpensLoginForOne() {
        val screen = open("1")
        // The category ID is saved as an Int in "SaveLogin", a different preferences file from
        // "saveLogin" because the name is case-sensitive.
        assertEquals(1, Phone.app.getSharedPreferences("SaveLogin", Context.MODE_PRIVATE).getInt("cateID", 0))
        val grid = screen.findViewById<GridView>(R.id.gridview)
        // Category 1 has two universities in the back end's data, and the test waits until both
        // are laid out.
        Phone.settle { grid.childCount == 2 }
        val first = grid.getChildAt(0)
        assertEquals("جامعة النور", first.findViewById<TextView>(R.id.universityName).text.toString())
        // The logo has been decoded into a bitmap 8 pixels wide.
        assertTrue((first.findViewById<ImageView>(R.id.universityImage).drawable as BitmapDrawable).bitmap.width == 8)
        assertEquals(View.GONE, screen.findViewById<LinearLayout>(R.id.tryAgainLayout).visibility)

        first.performClick()
        // These are the same extras that LoginTest gives Login.
        val login = shadowOf(screen).nextStartedActivity
        assertEquals(Login::class.java.name, login.component!!.className)
        assertEquals("10", login.getStringExtra("universityID"))
        assertEquals("جامعة النور", login.getStringExtra("universityName"))
        assertEquals("nour_db", login.getStringExtra("universityDB"))
        assertEquals("UniversitiesApp", login.getStringExtra("webAppName"))
        assertEquals("1,3,4", login.getStringExtra("identities"))
        assertEquals("https://nour.example/", login.getStringExtra("webSite"))
        assertEquals("0911000010", login.getStringExtra("unPhone"))
    }

    @Test
    fun aCategoryWithoutUniversitiesOffersTryAgainAndBackOpensSections() {
        // Category 4 has no universities in the test data.
        val screen = open("4")
        val tryAgain = screen.findViewById<LinearLayout>(R.id.tryAgainLayout)
        Phone.settle { tryAgain.visibility == View.VISIBLE }
        assertEquals(0, screen.findViewById<GridView>(R.id.gridview).childCount)

        // Back opens Sections and finishes this screen.
        screen.onBackPressed()
        assertEquals(Sections::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }
}
