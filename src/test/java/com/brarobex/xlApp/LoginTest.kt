/*
 * Tests Login against the local SOAP back end that Phone.boot starts. signIn builds Login with the
 * extras that MyUniversity sends, fills in the roll number and password, can pick the parent type,
 * and clicks the login button. opensHome then waits for Home to start on tab 0. The tests cover
 * empty fields, a student and a parent signing in, a wrong password and an unreachable server.
 */
package com.brarobex.xlApp

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before
    fun boot() = Phone.boot()

    private val prefs get() = Phone.app.getSharedPreferences("saveLogin", Context.MODE_PRIVATE)

    private fun signIn(rollNo: String, password: String, parent: Boolean = false): Login {
        val login = Robolectric.buildActivity(
            Login::class.java,
            Intent(Phone.app, Login::class.java).putExtra("universityID", "10").putExtra("universityName", "جامعة النور")
                .putExtra("universityDB", "nour_db").putExtra("webAppName", "UniversitiesApp")
                .putExtra("identities", "1,3,4").putExtra("webSite", "https://nour.example/").putExtra("unPhone", "0911000010")
        ).setup().get()
        login.findViewById<EditText>(R.id.rollNo).setText(rollNo)
        login.findViewById<EditText>(R.id.password).setText(password)
        // Spinner position 1 is the parent type, which the parent test sees saved as "Parent".
        if (parent) login.findViewById<Spinner>(R.id.loginTypeSpinner).setSelection(1)
        login.findViewById<Button>(R.id.btn_login).performClick()
        return login
    }

    private fun opensHome(login: Login) {
        // The wait only peeks at the next intent so it stays in the queue; nextStartedActivity
        // then takes it off.
        Phone.settle { shadowOf(login).peekNextStartedActivity() != null }
        val home = shadowOf(login).nextStartedActivity
        assertEquals(Home::class.java.name, home.component!!.className)
        assertEquals(0, home.getIntExtra("tab", -1))
    }

    @Test
    fun anEmptyNumberOrPasswordIsAskedForAndNothingIsSent() {
        val login = signIn("", "pass1001")
        assertEquals(login.getString(R.string.enterAcademicNumber), ShadowToast.getTextOfLatestToast())
        signIn("1001", "")
        assertEquals(login.getString(R.string.enterPassword), ShadowToast.getTextOfLatestToast())
        // Neither attempt shows a dialog, which the test takes to mean that nothing was sent.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aStudentWithoutATokenIsSignedInAndTold() {
        val login = signIn("1001", "pass1001")
        opensHome(login)
        // The back end's data gives student 1001 a StudId of 7, and Login saves the reply as JSON
        // together with the university details from its extras.
        val user = JSONObject(prefs.getString("userData", null)!!)
        assertEquals(7, user.getInt("StudId"))
        assertEquals(1001, user.getInt("RollNo"))
        assertEquals("nour_db", prefs.getString("universityDB", null))
        assertEquals("جامعة النور", prefs.getString("universityName", null))
        assertEquals("UniversitiesApp", prefs.getString("webAppName", null))
        assertEquals("https://nour.example/", prefs.getString("webSite", null))
        assertEquals("pass1001", prefs.getString("password", null))
        assertEquals("Student", prefs.getString("logintype", null))
        // With no saved token the phone cannot be registered, so the toast reports it and
        // isRegistered stays false.
        assertEquals(login.getString(R.string.tokenNotSent), ShadowToast.getTextOfLatestToast())
        assertFalse(prefs.getBoolean("isRegistered", false))
    }

    @Test
    fun aParentWithASavedTokenRegistersThePhone() {
        // The token is saved before sign-in, so Login can register it right away.
        Phone.saveLogin("token" to "device-token-1")
        val login = signIn("1001", "parent1001", parent = true)
        opensHome(login)
        assertEquals("Parent", prefs.getString("logintype", null))
        // The back end keys tokens by university database and StudId, here "nour_db/7".
        assertEquals("device-token-1", Phone.backend.tokens["nour_db/7"])
        assertEquals(login.getString(R.string.yourPhoneIsRegistered), ShadowToast.getTextOfLatestToast())
        assertTrue(prefs.getBoolean("isRegistered", false))
    }

    @Test
    fun aWrongPasswordIsRefusedAndStays() {
        val login = signIn("1001", "wrong")
        // The answer arrives in the background, so the test waits for the errorEntery toast before
        // it checks that Home did not open.
        Phone.settle { ShadowToast.getTextOfLatestToast() == login.getString(R.string.errorEntery) }
        assertNull(shadowOf(login).nextStartedActivity)
        assertNull(prefs.getString("userData", null))
    }

    @Test
    fun anUnreachableServerIsRefusedAndStays() {
        // whileServerDown points HttpM.ipConfig at a closed port, and this gives the same toast as
        // a wrong password.
        Phone.whileServerDown {
            val login = signIn("1001", "pass1001")
            Phone.settle { ShadowToast.getTextOfLatestToast() == login.getString(R.string.errorEntery) }
            assertNull(shadowOf(login).nextStartedActivity)
        }
        // This check runs after the block has restored the server address.
        assertNull(prefs.getString("userData", null))
    }
}
