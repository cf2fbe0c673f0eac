/*
 * Stand-in for the phone's launcher, run under Robolectric: it starts the application and the
 * MAIN/LAUNCHER activity that the manifest names, lets the splash time pass, follows the screens
 * that the app opens, and prints what the last one shows once it settles.
 *
 * mvn test -Dtest=Launcher -Dserver=http://127.0.0.1:8080/   (the back end's address)
 */
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarobex.xlApp.WebServices.HttpM
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun launch() {
        HttpM.ipConfig = System.getProperty("server") ?: error("give the back end's address: -Dserver=http://127.0.0.1:PORT/")
        val app = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${app.packageName}.firebaseinitprovider")
        val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(main, 0).first().activityInfo
        var intent: Intent? = main.setClassName(app.packageName, launcher.name)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            intent = null
            for (tick in 1..120) {
                Thread.sleep(50)
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(app).nextStartedActivity ?: continue
                // The system's own screens, such as the permission request, are not the app's.
                if (next.component?.packageName != app.packageName) continue
                intent = next
                break
            }
        }
        println("Screen: " + activity!!.javaClass.simpleName)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
