/*
 * Reacts to Firebase instance-id token refreshes by keeping the newest token in the "saveLogin"
 * shared preferences. onTokenRefresh calls sendTokenToServer, which compares the current token
 * with the saved one and stores it when it differs and is non-null. sendMyTokenToTheServer builds
 * a Volley POST that sends a token to an endpoint under HttpM.ipConfig. When the reply's JSON
 * result is 1, it writes a tokenIsSent flag; the request is queued only when Funs reports a
 * connection.
 */
package com.brarobex.xlApp.Services

import android.content.Context
import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService
import com.brarobex.xlApp.PublicClasses.Funs
import com.brarobex.xlApp.WebServices.HttpM
import org.json.JSONException
import org.json.JSONObject

class MyFirebaseInstanceIdService: FirebaseInstanceIdService() {

    override fun onTokenRefresh() {
        super.onTokenRefresh()
        sendTokenToServer()

    }

    private fun sendTokenToServer() {
        val sharedPreferences = getSharedPreferences("saveLogin",Context.MODE_PRIVATE)
        // This is null when nothing has been saved yet, so the first non-null token differs from
        // it and gets stored.
        val savedToken =  sharedPreferences.getString("token",null)
        val token =  FirebaseInstanceId.getInstance().token
        // A refreshed token replaces the saved one; when it is the same, nothing is written or
        // logged.
        if(savedToken != token)
        {
            if(token != null)
            {
                val editor = sharedPreferences.edit()
                editor.putString("token",token)
                // commit writes synchronously, so the read below already sees the new token.
                editor.commit()

            } else {
                Log.d("MyToken","Has not got it yet...")
            }
            // When the current token was null, this logs the earlier saved token, or "Not Found"
            // if none was ever saved.
            val thisToken =  sharedPreferences.getString("token","Not Found")
            Log.d("MyToken",thisToken!!)
        }
    }

    private fun sendMyTokenToTheServer(token : String?)
    {
        var url = HttpM.ipConfig+"sendMyTokenToTheServer.php"
        val result = Response.Listener<String> { response ->
            Log.d("SendingTokenResponse",response)
            try {
                val obj  = JSONObject(response)
                // getInt throws JSONException when "result" is missing or not a number; the catch
                // below only logs it.
                val i  = obj.getInt("result")
                if(i == 1)
                {
                    val editor = getSharedPreferences("SaveLogin",Context.MODE_PRIVATE).edit()
                    editor.putBoolean("tokenIsSent",true)
                    editor.commit()
                } else {
                    Log.d("SendingTokenResult","Failed to save the token")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                Log.d("SendingTokenException",e.message.toString())
            }
        }
        val error = object :Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError?) {
                if(error != null)
                    Log.d("SendingTokenError",error.message.toString())
            }
        }
         val request = object : StringRequest(Method.POST, url, result, error){
            override fun getParams(): MutableMap<String, String> {
                var param = HashMap<String,String>()
                // With a null token, this throws when Volley builds the request body, not when the
                // request is created.
                param.put("token",token!!)
                return param
            }
         }
        // When offline, the request is built but never queued, and nothing here retries it.
        if(Funs().isOnline(this))
        {
            val q = Volley.newRequestQueue(this)
            q.add(request)
        }
    }
}
