package com.brarobex.xlApp

import android.content.Context
import android.os.Looper
import backend.SoapBackend
import com.brarobex.xlApp.WebServices.HttpM
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.fail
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

    /** Runs the main looper until [done] holds, while background tasks finish. */
    fun settle(done: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("the screen did not settle")
    }

    fun saveLogin(vararg values: Pair<String, String>) {
        val editor = app.getSharedPreferences("saveLogin", Context.MODE_PRIVATE).edit()
        for ((key, value) in values) editor.putString(key, value)
        editor.commit()
    }
}
