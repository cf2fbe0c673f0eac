package com.brarobex.xlApp

import android.content.Context
import android.content.Intent
import android.os.Looper
import backend.SoapBackend
import com.brarobex.xlApp.WebServices.HttpM
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.fail
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The phone's part in the tests: the back end on this machine and what Android starts. */
object Phone {
    val backend: SoapBackend by lazy {
        SoapBackend("stubs/backend/data.tsv").also { HttpM.ipConfig = "http://127.0.0.1:${it.start(0)}/" }
    }

    val app: Base get() = RuntimeEnvironment.getApplication() as Base

    /** Android creates the manifest's content providers, Firebase's among them, at process start. */
    fun boot() {
        backend
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "com.brarobex.xlApp.firebaseinitprovider")
    }

    /** Home as Login and Splash open it, on the given tab. */
    fun home(tab: Int) = Robolectric.buildActivity(Home::class.java, Intent(app, Home::class.java).putExtra("tab", tab)).setup()

    /** Runs the main looper until [done] holds, while background tasks finish. */
    fun settle(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(25)
        }
        fail("the screen did not settle")
    }

    /** An address where nothing listens, as when the server is down. */
    private fun serverDown(): String {
        val socket = java.net.ServerSocket(0)
        socket.close()
        return "http://127.0.0.1:${socket.localPort}/"
    }

    /** Runs [block] while the server can't be reached, then points the app back at it. */
    fun <T> whileServerDown(block: () -> T): T {
        val address = HttpM.ipConfig
        HttpM.ipConfig = serverDown()
        try {
            return block()
        } finally {
            HttpM.ipConfig = address
        }
    }

    /** What Login and MyUniversity leave after student 1001 signs in at the first university. */
    fun signIn(password: String = "pass1001") {
        boot()
        saveLogin(
            "userData" to """{"StudId":7,"StudArName":"أحمد علي","RollNo":1001}""", "universityName" to "جامعة النور",
            "universityDB" to "nour_db", "webAppName" to "UniversitiesApp", "webSite" to "https://nour.example/",
            "password" to password, "logintype" to "Student"
        )
        app.getSharedPreferences("SaveLogin", Context.MODE_PRIVATE).edit().putInt("cateID", 1).commit()
    }

    fun saveLogin(vararg values: Pair<String, String>) {
        val editor = app.getSharedPreferences("saveLogin", Context.MODE_PRIVATE).edit()
        for ((key, value) in values) editor.putString(key, value)
        editor.commit()
    }
}
