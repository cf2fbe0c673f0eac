/*
 * Fetches a list of sections from a web service, shows them in a list, and lets the user open one
 * or change the app language. onCreate shows a progress dialog and runs getAllSectionsTask. The
 * task's background step calls the "getSections" endpoint. Its UI-thread step parses the JSON
 * array into SectionClass items, installs CustomSectionsAdapter, closes the dialog and shows or
 * hides the retry layout. The retry button repeats the same dialog-then-task sequence. Tapping a
 * row opens MyUniversity with that section's CatId and WebAppName and then closes this screen.
 */
package com.brarobex.xlApp

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarobex.xlApp.PublicClasses.SectionClass
import com.brarobex.xlApp.WebServices.CallWebService
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException

class Sections : AppCompatActivity() {

    private var lang: String? = null

    /**
     * Shared with getAllSectionsTask, which dismisses it with !!, so showDialog must run before
     * every execute. Each call replaces the reference, so the task closes the dialog that was
     * shown last.
     */
    var dialog: ProgressDialog? = null

    fun showDialog() {
        dialog = ProgressDialog.show(
            this, resources.getString(R.string.pleaseWait),
            resources.getString(R.string.DownloadingSections), true, false
        )
    }

    fun goToAboutUS(view: View) {
        startActivity(Intent(this, AboutUs::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sections)
        setLanguage()

        showDialog()
        // The dialog is created first so onPostExecute always finds a non-null dialog to dismiss.
        getAllSectionsTask().execute()

        findViewById<ImageButton>(R.id.tryAgainButton).setOnClickListener {
            showDialog()
            getAllSectionsTask().execute()
        }
    }

    private fun setLanguage() {
        val sp = getSharedPreferences("Language", Context.MODE_PRIVATE)
        // Stays null when no language has been saved yet.
        lang = sp.getString("lang", null)
    }

    inner class getAllSectionsTask : AsyncTask<String, String, String>() {

        /**
         * Runs off the main thread and returns the raw response text unchanged. Parsing it and
         * handling a bad response are left to onPostExecute.
         */
        override fun doInBackground(vararg params: String?): String? {
            val webservicecall = CallWebService()
            val response = webservicecall.callApi("getSections")
            Log.v("response", "SectionsResponse==$response")
            return response
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            Log.i("response", "OnSectionsPostresponse==${result}")
            // Declared outside the try so the finally block can choose the retry layout's
            // visibility even when parsing throws.
            var list: ArrayList<SectionClass> = ArrayList<SectionClass>()
            try {
                val resultArray =
                    JSONArray(result)
                // For an empty array the range is 0..-1, so the loop runs zero times and the list
                // stays empty.
                for (x in 0..(resultArray.length() - 1)) {
                    val obj = resultArray.getJSONObject(x)
                    // If any of these keys is missing, getString throws JSONException. That jumps
                    // past the adapter setup below, but items already added stay in the list.
                    val ID: String = obj.getString("CatId")
                    // The name and description are always read from the Ar-suffixed keys, whatever
                    // lang holds.
                    val Name: String = obj.getString("CatNameAr")
                    val WebAppName: String = obj.getString("WebAppName")
                    val Description: String = obj.getString("CatDescAr")
                    list.add(SectionClass(ID, Name, WebAppName, Description))
                }
                val sectionsRecyclerView = findViewById<RecyclerView>(R.id.sectionsRecyclerView)
                sectionsRecyclerView.layoutManager =
                    LinearLayoutManager(this@Sections.baseContext, LinearLayoutManager.VERTICAL, false)
                sectionsRecyclerView.adapter =
                    CustomSectionsAdapter(list)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            } finally {
                dialog!!.dismiss()
                // For example, three parsed sections hide the retry layout. An empty array, or a
                // failure before the first item is added, shows it.
                if (list.size > 0) {
                    findViewById<LinearLayout>(R.id.tryAgainLayout).visibility = View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.tryAgainLayout).visibility = View.VISIBLE
                }
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.login_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val context = this@Sections
        val languageLayout = Dialog(context)
        languageLayout.setCancelable(false)
        languageLayout.setTitle(resources.getString(R.string.defalutLanguage))
        languageLayout.setContentView(R.layout.custom_dialog_languages)

        val approve = languageLayout.findViewById<Button>(R.id.approve)
        val cancel = languageLayout.findViewById<Button>(R.id.cancel)
        val languagesGroup = languageLayout.findViewById<RadioGroup>(R.id.languagesGroup)
        // A null lang is not equal to the string "null", so it still reaches the when. No branch
        // matches null, so no button is checked.
        if (lang != "null") {
            when (lang) {
                "en" -> languagesGroup.check(R.id.english)
                "ar" -> languagesGroup.check(R.id.arabic)
                "fr" -> languagesGroup.check(R.id.franch)
            }
        }
        approve.setOnClickListener(View.OnClickListener {
            val checkedRadioButtonId = languagesGroup.checkedRadioButtonId
            val editor = getSharedPreferences("Language", Context.MODE_PRIVATE).edit()
            // If no button is checked, the id is -1 and no branch runs. In that case nothing is
            // stored, and apply commits an empty edit before the dialog closes.
            when (checkedRadioButtonId) {
                R.id.english -> {
                    // The locale is applied and saved before recreate, so the rebuilt activity
                    // starts in the new language.
                    ChangeLanguageLocale(this@Sections, "en").setLocale()
                    editor.putString("lang", "en")
                    recreate()
                }
                R.id.arabic -> {
                    ChangeLanguageLocale(this@Sections, "ar").setLocale()
                    editor.putString("lang", "ar")
                    recreate()
                }
                R.id.franch -> {
                    ChangeLanguageLocale(this@Sections, "fr").setLocale()
                    editor.putString("lang", "fr")
                    recreate()
                }
            }
            //Write to SharedPreferences file asynchronously
            editor.apply()
            languageLayout.dismiss()
        })
        cancel.setOnClickListener(View.OnClickListener { languageLayout.dismiss() })
        languageLayout.show()
        // The language dialog opens for whichever menu item is selected.
        return super.onOptionsItemSelected(item)
    }

    inner class CustomSectionsAdapter(
        sections: ArrayList<SectionClass>
    ) :
        RecyclerView.Adapter<CustomSectionsAdapter.ViewHolder>() {
        var sections: ArrayList<SectionClass> = sections
        /**
         * Captured in onCreateViewHolder. onBindViewHolder unwraps it with !!, which holds because
         * a holder is always created before it is bound.
         */
        var context: Context? = null
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ViewHolder {
            context = parent.context
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_item_without_detials, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return sections.size
        }

        override fun onBindViewHolder(
            holder: ViewHolder,
            position: Int
        ) {
            val section: SectionClass = sections.get(position)
            holder.bindItems(section, context!!)
        }

        inner class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            fun bindItems(
                section: SectionClass, context: Context
            ) {

                itemView.findViewById<TextView>(R.id.title).setText(section.Name)
                // The click reads sections[adapterPosition] instead of the bound section. This
                // uses the row's position at the moment of the click.
                itemView.setOnClickListener {
                    Toast.makeText(
                        context,
                        "${sections[adapterPosition].Name}",
                        Toast.LENGTH_LONG
                    ).show()
                    startActivity(
                        Intent(
                            this@Sections,
                            MyUniversity::class.java
                        ).putExtra("CateID", "${sections[adapterPosition].ID}")
                            .putExtra(
                                "WebAppName",
                                "${sections[adapterPosition].WebAppName}"
                            )
                    )
                    // Finishing here removes Sections from the back stack, so pressing back in
                    // MyUniversity does not return to this list.
                    this@Sections.finish()
                }
            }
        }
    }
}
