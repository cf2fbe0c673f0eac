/*
 * Shows the universities of one category in a grid and opens the login screen for the one the user
 * taps. onCreate reads the category and web app name from the launching intent, saves the category
 * in preferences, shows a blocking progress dialog and starts getAllUniversitiesTask. The task
 * fetches the list off the main thread, then parses it on the main thread into the shared
 * universities list and binds UniversityAdapter to the grid. A second path, getAllUniversities,
 * does the same through a Volley POST and reads a different set of JSON fields. Both paths dismiss
 * the same dialog, and both show the try-again layout when nothing was parsed.
 */
package com.brarobex.xlApp

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.brarobex.xlApp.PublicClasses.Funs
import com.brarobex.xlApp.PublicClasses.University
import com.brarobex.xlApp.WebServices.CallWebService
import com.brarobex.xlApp.WebServices.HttpM

import de.hdodenhof.circleimageview.CircleImageView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException

class MyUniversity : AppCompatActivity() {
    /**
     * Set only by showDialog and dismissed with !! on the result paths, so showDialog must have
     * run before any result arrives.
     */
    var dialog: ProgressDialog? = null
    var cateID: String? = null
    var webAppName: String? = null
    var universities: ArrayList<University> = ArrayList()

    /**
     * The dialog is indeterminate and not cancelable, so the user cannot close it; only a result
     * path dismisses it.
     */
    fun showDialog() {
        dialog = ProgressDialog.show(
            this,
            resources.getString(R.string.pleaseWait),
            resources.getString(R.string.DownloadingUniversities),
            true,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_university)
        val intent = intent
        val extras = intent.extras
        showDialog()
        // The !! throws if the activity was started without extras. The incoming key is "CateID",
        // while it is saved below as "cateID".
        cateID = extras!!.getString("CateID")
        webAppName = extras.getString("WebAppName")
        val sharedPreferences = getSharedPreferences("SaveLogin", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // parseInt throws NumberFormatException when CateID is not a whole number, which ends
        // onCreate before the task starts. commit writes synchronously.
        editor.putInt("cateID", Integer.parseInt(cateID!!))
        editor.commit()
        getAllUniversitiesTask().execute()


        findViewById<ImageButton>(R.id.tryAgainButton).setOnClickListener {
            getAllUniversitiesTask().execute()
            // onPostExecute is posted to the main thread, so it cannot run before this handler
            // returns; the dialog assigned here therefore exists when it is dismissed.
            showDialog()
        }
    }

    /**
     * The request is built first and only queued when Funs reports the device online.
     */
    private fun getAllUniversities(cateID: String, appName: String) {
        val url = HttpM.ipConfig + "getAllUniversities.php"
        val stringRequest: StringRequest = object : StringRequest(
            Method.POST, url,
            Response.Listener { response ->
                Log.i("universitiesResponse", response)
                try {
                    val universitiesArray = JSONArray(response)
                    for (i in 0 until universitiesArray.length()) {
                        val universityJson = universitiesArray.getJSONObject(i)
                        // Codes of the identity fields the university requires, "4" is always present
                        var identities = ""
                        // Each non-empty field adds its code. For example, IdentNo "123",
                        // StudEnName "" and phone "555" give "1,3,4".
                        if (!universityJson.getString("IdentNo").equals(""))
                            identities += "1,"
                        if (!universityJson.getString("StudEnName").equals(""))
                            identities += "2,"
                        if (!universityJson.getString("phone").equals(""))
                            identities += "3,"
                        identities += "4"
                        universities.add(
                            University(
                                universityJson.getString("SiteId"),
                                universityJson.getString("SiteNameAr"),
                                universityJson.getString("DbName"),
                                universityJson.getString("Logo"),
                                webAppName!!,
                                identities,
                                universityJson.getString("Logo"),
                                universityJson.getString("unPhone")
                            )
                        )
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } finally {
                    // This finally block runs after a full parse and after a JSONException alike,
                    // so the grid shows whatever rows were added before any failure.
                    val universityAdapter = UniversityAdapter(this@MyUniversity, universities)
                    findViewById<GridView>(R.id.gridview).adapter = universityAdapter
                    dialog!!.dismiss()
                    if (universities.size > 0) {
                        findViewById<LinearLayout>(R.id.tryAgainLayout).visibility = View.GONE
                    } else {
                        findViewById<LinearLayout>(R.id.tryAgainLayout).visibility = View.VISIBLE
                    }
                }
            },
            Response.ErrorListener { error ->
                error?.let {
                    Log.i("universitiesError", it.message.toString())
                }
                // On a network error, the grid and the try-again layout are left as they were;
                // only the dialog is closed.
                dialog!!.dismiss()
            }) {

            // Volley sends this map as the form body of the POST. cateID here is the method
            // parameter, not the activity field.
            override fun getParams(): Map<String, String> {

                val params: MutableMap<String, String> = HashMap()
                params["cateID"] = cateID
                return params
            }
        }

        val funs = Funs()
        if (funs.isOnline(this)) {
            // Each call creates a new request queue.
            val requestQueue = Volley.newRequestQueue(this)
            requestQueue.add(stringRequest)
        } else {
            Toast.makeText(this, resources.getString(R.string.connectionFailed), Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Back opens Sections and finishes this screen, instead of returning to whatever screen
     * launched it.
     */
    override fun onBackPressed() {
        val intent = Intent(
            this,
            Sections::class.java
        )
        startActivity(intent)
        finish()
    }


    inner class getAllUniversitiesTask :
        AsyncTask<String?, String?, String?>() {

        override fun doInBackground(vararg params: String?): String? {
            // The blocking web call runs here on a background thread. The UI is touched only in
            // onPostExecute.
            val response = CallWebService().getAllUniversities("getAllUniversities", cateID.toString())
            Log.v("response", "responseUniversities==$response")
            return response
        }

        override fun onPostExecute(responseUniversities: String?) {
            dialog!!.dismiss()
            Log.i("universitiesResponse", responseUniversities.toString())
            try {
                // Entries are added one at a time, so if a later row is malformed, the rows parsed
                // before it stay in the list, and the grid is built with them in finally.
                val universitiesArray = JSONArray(responseUniversities)
                for (i in 0 until universitiesArray.length()) {
                    val universityJson = universitiesArray.getJSONObject(i)
                    // Built from booleans rather than from empty strings. For example, IdentPass
                    // true, EnNamePass false and PhonePass true give "1,3,4". getBoolean throws a
                    // JSONException when a key is missing, which stops the loop at that row.
                    var rights = ""

                    if (universityJson.getBoolean("IdentPass"))
                        rights += "1,"
                    if (universityJson.getBoolean("EnNamePass"))
                        rights += "2,"
                    if (universityJson.getBoolean("PhonePass"))
                        rights += "3,"
                    rights += "4"
                    universities.add(
                        University(
                            universityJson.getString("SiteId"),
                            universityJson.getString("SiteNameAr"),
                            universityJson.getString("DbName"),
                            universityJson.getString("Logo"),
                            webAppName!!,
                            rights,
                            universityJson.getString("WebSite"),
                            universityJson.getString("Phone")
                        )
                    )
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                // Exceptions other than JSONException are logged here; the finally block still
                // builds the grid.
                Log.i("MyUniversityException", e.message.toString())
            } finally {
                val universityAdapter =
                    UniversityAdapter(this@MyUniversity, universities)
                findViewById<GridView>(R.id.gridview).adapter = universityAdapter
                dialog!!.dismiss()
                // The try-again layout is shown only when the list is empty, so any row parsed on
                // this or an earlier run hides it.
                if (universities.size > 0) {
                    findViewById<LinearLayout>(R.id.tryAgainLayout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.tryAgainLayout).visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * Reads the list passed to it at build time, and each cell carries all the fields Login needs.
     */
    class UniversityAdapter(var context: Context, var universities: ArrayList<University>) :
        BaseAdapter() {
        class ViewHolder {
            var name: TextView? = null
            var image: ImageView? = null
        }

        override fun getCount(): Int {
            return universities.size
        }

        override fun getItem(position: Int): Any {
            return universities[position]
        }

        /**
         * Every row reports id 0, so the grid cannot tell rows apart by id.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        /**
         * Views follow the holder pattern: a new cell is inflated and its child views are cached
         * in the tag; a recycled cell reuses the cached holder.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val holder: ViewHolder
            var convertView = convertView
            if (convertView == null) {
                // The cast requires an Activity context; any other Context throws
                // ClassCastException here.
                val inflater =
                    (context as Activity).layoutInflater
                convertView = inflater.inflate(R.layout.custom_my_university, parent, false)
                holder = ViewHolder()
                holder.image = convertView!!.findViewById<View>(R.id.universityImage) as CircleImageView
                holder.name = convertView.findViewById<TextView>(R.id.universityName)
                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            try {
                holder.name!!.text = universities[position].Name
                // The launcher icon is set first, so if the Base64 logo is null or fails to
                // decode, the exception is logged and the icon stays as the placeholder.
                holder.image!!.setImageResource(R.mipmap.ic_launcher)
                val funs = Funs()
                holder.image!!.setImageBitmap(funs.getBitMapFromBase64(universities[position].logo!!))
            } catch (e: Exception) {
                Log.i("catchedError", e.message.toString())
            }
            // The listener is set again on every bind, so a recycled cell opens the university at
            // its current position, not the one it was first built for.
            convertView.setOnClickListener {
                val intent =
                    Intent(context, Login::class.java)
                // The extra keys here are the names the Login screen reads; each value is turned
                // into a String, so a null field is sent as "null".
                intent.putExtra("universityID", universities[position].ID.toString())
                intent.putExtra("universityName", universities[position].Name.toString())
                intent.putExtra("universityDB", universities[position].DBName.toString())
                intent.putExtra("webAppName", universities[position].webAppName.toString())
                intent.putExtra("identities", universities[position].identities.toString())
                intent.putExtra("webSite", universities[position].webSite.toString())
                intent.putExtra("unPhone", universities[position].phone.toString())
                context.startActivity(intent)
            }
            return convertView
        }
    }

}
