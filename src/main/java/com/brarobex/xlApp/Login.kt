/*
 * Signs a student or parent in against the university's web service and, on success, registers the
 * device's Firebase token with that service before opening Home. onCreate copies the chosen
 * university's details from the intent extras into fields, and the login button checks the inputs,
 * shows a progress dialog and starts LoginTask. LoginTask saves the returned user record and the
 * university details in the "saveLogin" preferences, fetches a token if none is stored, and then
 * starts the sendMyTokenToTheServer task. That task reads the saved record back to get StudId,
 * posts the token, and opens Home only when the server reports success. Both tasks share the
 * dialog, loginType and universityDB fields, so the button handler must run first.
 */
package com.brarobex.xlApp

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.iid.FirebaseInstanceId
import com.brarobex.xlApp.PublicClasses.Funs
import com.brarobex.xlApp.WebServices.CallWebService
import com.brarobex.xlApp.WebServices.HttpM

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Login : AppCompatActivity() {
    /**
     * University details copied from the launching intent in onCreate; they are saved to
     * preferences after a successful login, and universityDB and identities are also sent to the
     * web service.
     */
    var universityID :String? =null
    var universityName :String? =null
    var universityDB :String? =null
    var webAppName :String? =null
    var website :String? =null
    var identities :String? =null
    var unPhone :String? = null
    /**
     * The button handler sets "1" for Student or "2" for Parent; LoginTask.onPostExecute rewrites
     * it to "Student" or "Parent" before saving it under "logintype".
     */
    var loginType: String? = null

    /**
     * Both tasks dismiss this with !!, so showDialog must have run before either onPostExecute, or
     * they throw.
     */
    var dialog: ProgressDialog? = null
    fun showDialog() {
        // Indeterminate and not cancelable, so the user cannot close it; it stays up until a task
        // dismisses it.
        dialog = ProgressDialog.show(
                this@Login, resources.getString(R.string.pleaseWait),
                resources.getString(R.string.signingIn), true, false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

         // extras!! throws if the activity was started without extras; a missing key just leaves
         // the field null.
         universityID = this.intent.extras!!.getString("universityID")
        universityName =  this.intent.extras!!.getString("universityName")

        universityDB = this.intent.extras!!.getString("universityDB")

        webAppName = this.intent.extras!!.getString("webAppName")

        website = this.intent.extras!!.getString("webSite")

        identities = this.intent.extras!!.getString("identities")

        unPhone = this.intent.extras!!.getString("unPhone")

        findViewById<TextView>(R.id.UnName).text = this.intent.extras!!.getString("universityName")
        findViewById<TextView>(R.id.UnPhone).text = this.intent.extras!!.getString("unPhone")

        // Index 0 is Student and index 1 is Parent; the click handler compares the selected text
        // with the Student string, so any other selection maps to "2".
        val loginTypes = arrayOfNulls<String>(2)
        for (i in loginTypes.indices)
            loginTypes[i] = ""
            loginTypes[0] = resources.getString(R.string.Student)
            loginTypes[1] = resources.getString(R.string.Parent)
        (findViewById<Spinner>(R.id.loginTypeSpinner)).setAdapter(
            (ArrayAdapter<String>(
                        this@Login,
                        R.layout.support_simple_spinner_dropdown_item,
                        loginTypes
                    ))
                )

        (findViewById<Button>(R.id.btn_login)).setOnClickListener {
            // The academic number is checked first, so when both fields are empty only the
            // enterAcademicNumber toast appears.
            if (findViewById<EditText>(R.id.rollNo).text.toString().length > 0) {
                if (findViewById<EditText>(R.id.password).text.toString().length > 0) {
                    // For example, selecting the Parent entry fails the comparison and gives "2",
                    // which LoginTask later parses to the integer 2.
                    loginType =
                        if ((findViewById<Spinner>(R.id.loginTypeSpinner)).getSelectedItem() == resources.getString(R.string.Student))
                            "1"
                        else
                            "2"

                    showDialog()

                    // The argument order must match the indices in doInBackground: 0 academic
                    // number, 1 password, 2 login type (parsed as an Int), 3 database name, 4
                    // identities.
                    LoginTask().execute(
                        findViewById<EditText>(R.id.rollNo).text.toString(),
                        findViewById<EditText>(R.id.password).text.toString(),
                        loginType,
                        universityDB,
                        identities
                    )
                } else
                    Toast.makeText(
                        this,
                        resources.getString(R.string.enterPassword),
                        Toast.LENGTH_SHORT
                    ).show()
            } else
                Toast.makeText(this, resources.getString(R.string.enterAcademicNumber), Toast.LENGTH_SHORT)
                    .show()

        }

    }

    fun LoginMethod() {
        val strReq = object : StringRequest(
            Request.Method.POST,
            HttpM.ipConfig + "LoginToMyUniversity",
            Response.Listener { response ->
                Log.i("loginResponse", response)

                try {


                    val jsonResultArray = JSONArray(response)
                    if (jsonResultArray.length() > 0) {
                        val result = jsonResultArray.getJSONObject(0)

                        val sharedpreferences = getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
                        val tokenIsSent = sharedpreferences.getBoolean("tokenIsSent", false)
                        if (tokenIsSent == true ) {
                            Log.i("LoginRegistration", "You are already registered to the server ")
                            dialog!!.dismiss()
                            val intent = Intent(this, Home::class.java)
                            intent.putExtra("tab", 0)
                            startActivity(intent)
                        }else if(sharedpreferences.getString("token", null) != null){
                            Log.i("LoginRegistration", "You are already registered, but has not sent to the server yet ")
                            sendMyTokenToTheServer(sharedpreferences.getString("token", null))
                        }else {
                            Log.i("LoginRegistration", "You have not got your token yet ")
                        }
                    } else
                        Toast.makeText(
                            this.baseContext,
                            resources.getString(R.string.errorEntery), Toast.LENGTH_LONG
                        ).show()

                } catch (e: JSONException) {
                    // JSON error
                    e.printStackTrace()
                    Toast.makeText(
                        this@Login, resources.getString(R.string.singinFialed),
                        Toast.LENGTH_LONG
                    ).show()
                }

            },
            Response.ErrorListener { error -> if (error != null) Log.i("LoginError", error.message.toString()) }) {

            override fun getParams(): Map<String, String> {
                val params = HashMap<String, String>()
                params["rollNo"] = findViewById<EditText>(R.id.rollNo).text.toString()
                params["password"] = findViewById<EditText>(R.id.password).text.toString()
                params["loginType"] = loginType!!
                params["DbName"] = universityDB!!
                params["identities"] = identities!!

                return params
            }


        }

        if (Funs().isOnline(this)) {
            // Adding request to request queue
            val queue = Volley.newRequestQueue(this)
            queue.add(strReq)
        } else
            Toast.makeText(
                this,
                resources.getString(R.string.connectionFailed),
                Toast.LENGTH_LONG
            ).show()
    }

    private fun sendMyTokenToTheServer(token: String?) {

    }

    inner class LoginTask : AsyncTask<String, String, String>() {

        /**
         * Runs off the main thread; it passes the method name and the five inputs to
         * CallWebService and returns the raw response text unchanged.
         */
        override fun doInBackground(vararg params: String): String {
            val ws = CallWebService()
            val res = ws.LoginToMyUniversity(
                "LoginToMyUniversity",
                params[0],
                params[1],
                Integer.parseInt(params[2]),
                params[3],
                params[4]
            )
            Log.v("response","LoginResponse=="+res)
            return res
        }

        /**
         * Runs on the main thread, so it can touch views, preferences and toasts directly.
         */
        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            //Show the response result
            Log.i("LoginResult", result)
            dialog!!.dismiss()
            // An empty or unparseable result, as when the server can't be reached, counts as an
            // empty array and shows the error toast.
            val jsonResultArray = try { JSONArray(result) } catch (e: JSONException) { JSONArray() }
            // A login counts as successful only when the array is non-empty and its first object
            // has StudId; every other case shows the errorEntery toast.
            if (jsonResultArray.length() > 0) {
                val jsonObject = jsonResultArray.getJSONObject(0)
                if (jsonObject.has("StudId")) {
                    val sharedpreferences = getSharedPreferences("saveLogin", Context.MODE_PRIVATE)

                    val editor = sharedpreferences.edit()

                    // The user record is kept as JSON text; sendMyTokenToTheServer.doInBackground
                    // parses it again to read StudId.
                    editor.putString("userData", jsonResultArray.getJSONObject(0).toString())
                    editor.putString("universityID", universityID)
                    editor.putString("universityDB", universityDB)
                    editor.putString("universityName", universityName)
                    editor.putString("webAppName", webAppName)
                    editor.putString("webSite", website)
                    editor.putString(
                        "password",
                        findViewById<EditText>(R.id.password).text.toString()
                    )
                    // Example: "1" becomes "Student" and "2" becomes "Parent", and that word is
                    // what gets stored under "logintype".
                    loginType = if (loginType.equals("1"))
                        "Student"
                    else
                        "Parent"
                    editor.putString("logintype", loginType)
                    editor.putBoolean("tokenIsSent", true)
                    // apply updates the in-memory preferences at once, so the getString reads
                    // below already see these values.
                    editor.apply()

                    // A token is fetched only when none is stored, and a stored token is reused on
                    // later logins.
                    if (sharedpreferences.getString("token", null) == null){ // first login for the token
                        //android get token
                        val currentToken = FirebaseInstanceId.getInstance().token
                        val editor = sharedpreferences.edit()
                        editor.putString("token", currentToken)
                        editor.apply()
                    }

                    if (sharedpreferences.getString("token", null) != null) {
                        // With no arguments this call resolves to the inner AsyncTask class below,
                        // not the one-argument function. Home is opened from that task only when
                        // registration succeeds.
                        sendMyTokenToTheServer().execute()
                    }else{
                        Log.v("LoginSendToken", resources.getString(R.string.tokenNotSent))
                        Toast.makeText(
                            this@Login.baseContext,
                            resources.getString(R.string.tokenNotSent), Toast.LENGTH_LONG
                        ).show()
                        // Without a token the user still goes to Home on tab 0, and finish removes
                        // Login from the back stack.
                        val intent = Intent(this@Login, Home::class.java)
                        intent.putExtra("tab", 0)
                        startActivity(intent)
                        finish()
                    }

                } else
                    Toast.makeText(
                        this@Login.baseContext,
                        resources.getString(R.string.errorEntery), Toast.LENGTH_LONG
                    ).show()
            } else
                Toast.makeText(
                    this@Login.baseContext,
                    resources.getString(R.string.errorEntery), Toast.LENGTH_LONG
                ).show()
        }

    }

    /**
     * Registers the stored Firebase token for the logged-in student, reading everything it needs
     * from the "saveLogin" preferences and the universityDB field.
     */
    inner class sendMyTokenToTheServer : AsyncTask<String, String, String>() {

        override fun doInBackground(vararg params: String?): String {
            val sharedpreferences =
                getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
            // The "{}" default parses to an object without StudId, so the task returns "" and
            // onPostExecute shows the tokenNotSent toast.
            val userDataResponse = sharedpreferences.getString("userData", "{}")
            val jsonObject = JSONObject(userDataResponse)
            if (jsonObject.has("StudId")) {
                val ws = CallWebService()
                // Sends StudId as an integer, the stored token and the database name, and returns
                // the raw response text.
                val res = ws.sendMyTokenToTheServer(
                    jsonObject.getInt("StudId"),
                    sharedpreferences.getString("token", "null")!!,
                    universityDB.toString()
                )
                Log.v("response","sendMyTokenToTheServer=="+res)
                return res
            }else{
                return ""
            }
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            //Show the response result
            Log.i("sendTokenResult", result)
            // The dialog field still holds the one shown by the click handler, which LoginTask has
            // already dismissed.
            dialog!!.dismiss()
            // An empty or unparseable result, as when the server can't be reached, counts as an
            // empty array and shows the error toast.
            val jsonResultArray = try { JSONArray(result) } catch (e: JSONException) { JSONArray() }
            if (jsonResultArray.length() > 0) {
                val jsonObject = jsonResultArray.getJSONObject(0)
                // Success is only the string "1" in the first object's result field; any other
                // value shows the tokenNotSent toast and the user stays on Login.
                if (jsonObject.getString("result").equals("1")) {
                    Toast.makeText(
                        this@Login.baseContext,
                        resources.getString(R.string.yourPhoneIsRegistered), Toast.LENGTH_LONG
                    ).show()

                    val sharedpreferences = getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
                    val editor = sharedpreferences.edit()
                    // Records that the device is registered, as a separate flag from
                    // "tokenIsSent", which LoginTask sets before the token is sent.
                    editor.putBoolean("isRegistered", true)
                    editor.apply()
                    // The same Home entry as the no-token path, tab 0 with Login finished, but
                    // here it follows a confirmed registration.
                    val intent = Intent(this@Login, Home::class.java)
                    intent.putExtra("tab", 0)
                    startActivity(intent)
                    finish()
                } else
                    Toast.makeText(
                        this@Login.baseContext,
                        resources.getString(R.string.tokenNotSent), Toast.LENGTH_LONG
                    ).show()
            } else
                Toast.makeText(
                    this@Login.baseContext,
                    resources.getString(R.string.tokenNotSent), Toast.LENGTH_LONG
                ).show()

        }
    }
}
