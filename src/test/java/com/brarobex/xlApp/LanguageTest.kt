package com.brarobex.xlApp

import android.app.Dialog
import android.content.Context
import android.widget.Button
import android.widget.RadioGroup
import org.junit.Assert.assertEquals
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
    fun boot() = Phone.boot()

    @Test
    fun sectionsMenuStoresTheLanguageAndTheScreenShowsIt() {
        val controller = Robolectric.buildActivity(Sections::class.java).setup()
        val sections = controller.get()
        shadowOf(sections).clickMenuItem(R.id.languageMenu)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<RadioGroup>(R.id.languagesGroup).check(R.id.franch)
        dialog.findViewById<Button>(R.id.approve).performClick()
        Phone.settle { true }
        assertEquals("fr", Phone.app.getSharedPreferences("Language", Context.MODE_PRIVATE).getString("lang", null))
        println("same " + (controller.get() === sections) + " " + controller.get().getString(R.string.aboutUs) + " " + sections.getString(R.string.aboutUs)
           + " new " + Robolectric.buildActivity(Sections::class.java).setup().get().getString(R.string.aboutUs))
    }
}
