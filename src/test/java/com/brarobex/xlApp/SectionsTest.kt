/*
 * Tests the Sections screen. It lists the four categories it loads from the back end, and tapping
 * one opens MyUniversity with that category's ID and web-app name. When the first load fails, the
 * try-again layout appears, and the button reloads the list once the server is back.
 */
package com.brarobex.xlApp

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SectionsTest {
    @Before
    fun boot() = Phone.boot()

    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { (list.getChildAt(it).findViewById<TextView>(R.id.title)).text.toString() }

    @Test
    fun listsTheSectionsAndOpensTheUniversitiesOfOne() {
        val sections = Robolectric.buildActivity(Sections::class.java).setup().get()
        val list = sections.findViewById<RecyclerView>(R.id.sectionsRecyclerView)
        // The list arrives in the background, so the test waits for its first row.
        Phone.settle { list.childCount > 0 }
        assertEquals(listOf("الجامعات", "المعاهد العليا", "المدارس", "مراكز التدريب"), titles(list))
        assertEquals(View.GONE, sections.findViewById<LinearLayout>(R.id.tryAgainLayout).visibility)

        // The second row is category "2", whose web app is "InstitutesApp".
        list.getChildAt(1).performClick()
        val next = shadowOf(sections).nextStartedActivity
        assertEquals(MyUniversity::class.java.name, next.component!!.className)
        assertEquals("2", next.getStringExtra("CateID"))
        assertEquals("InstitutesApp", next.getStringExtra("WebAppName"))
    }

    @Test
    fun offersTryAgainWhileTheServerIsDown() {
        // The first load has to fail while the server is down, so it settles inside the block.
        val sections = Phone.whileServerDown {
            // The activity is built and settled inside the block, so the failed load finishes
            // before the address is restored.
            Robolectric.buildActivity(Sections::class.java).setup().get().also { down ->
                Phone.settle { down.findViewById<LinearLayout>(R.id.tryAgainLayout).visibility == View.VISIBLE }
            }
        }
        val tryAgain = sections.findViewById<LinearLayout>(R.id.tryAgainLayout)
        // By now whileServerDown has pointed the app back at the server, so the retry succeeds and
        // the adapter holds four items.
        sections.findViewById<ImageButton>(R.id.tryAgainButton).performClick()
        Phone.settle { tryAgain.visibility == View.GONE }
        assertEquals(4, sections.findViewById<RecyclerView>(R.id.sectionsRecyclerView).adapter!!.itemCount)
    }
}
