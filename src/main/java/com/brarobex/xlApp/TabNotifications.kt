/*
 * Lists the notifications stored in the local database and lets the user register this device's
 * push token with the server. onCreateView reads every notification once and hands the list to the
 * adapter. It reads the "isRegistered" flag from the "saveLogin" preferences to decide whether the
 * register layout shows. A click with a stored token shows the progress dialog and starts
 * sendMyTokenToTheServer, which sends the student id, token and university database from the same
 * preferences. Its onPostExecute dismisses that dialog and, on success, stores isRegistered, so
 * showDialog must always run before execute.
 */
@file:JvmName("TabNotificationsKt")

package com.brarobex.xlApp

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarobex.xlApp.DBManager.DbDataSource
import com.brarobex.xlApp.PublicClasses.NotificationClass
import com.brarobex.xlApp.WebServices.CallWebService

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"

class TabNotifications : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null
    var dialog: ProgressDialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance; both params then stay
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        val v=inflater.inflate(R.layout.fragment_tab_notifications, container, false)
        val lstNotifications:RecyclerView= v.findViewById(R.id.recyclerView)
        lstNotifications.layoutManager = LinearLayoutManager(super.getContext(), RecyclerView.VERTICAL, false)
        // Needs a non-null container, so the fragment must be added into a parent view.
        val db = DbDataSource(container!!.context)
        // Read once per view creation, so the list only changes when the view is rebuilt.
        val arrdata=db.getAllNotifications()

        val registerMyPhoneLayout = v.findViewById<LinearLayout>(R.id.layout_registerMyPhone)

        // The same preferences file the token task reads and writes.
        val prefs = context?.getSharedPreferences("saveLogin", Context.MODE_PRIVATE)

        // Defaults to false, so a user with no stored flag sees the registration layout.
        val isRegistered = prefs!!.getBoolean("isRegistered", false)

        if (isRegistered) { // hide the registration layout
            registerMyPhoneLayout.visibility = View.GONE
        } else { // keep the layout
            registerMyPhoneLayout.visibility = View.VISIBLE
        }

        val btn_registerMyPhone = v.findViewById<Button>(R.id.btn_registerMyPhone)
        btn_registerMyPhone.setOnClickListener {
            // Read at click time rather than at view creation, so a token saved after the view
            // opened is still used.
            val Token = prefs.getString("token", null)
            if(Token!=null){
                // The dialog is created before the task starts because onPostExecute dismisses it
                // with !!.
                showDialog()
                sendMyTokenToTheServer().execute()
            }
            else{
                Log.v(
                "NotificationSendToken",
                this.resources.getString(R.string.tokenNotSent)
            )
                Toast.makeText(
                    getContext(),
                    this.resources.getString(R.string.tokenNotSentMakeSureOfTheGPSandInterConnection),
                    Toast.LENGTH_LONG
                ).show()
            }

        }

        val adapter = CustomNotificationAdapter(arrdata)
        lstNotifications.adapter =adapter
        return v

    }

    /**
     * Indeterminate and not cancelable, so the user cannot close it while the request runs.
     */
    fun showDialog(){
        dialog = ProgressDialog.show(context, this.resources.getString(R.string.pleaseWait),
            this.resources.getString(R.string.registeringPhone), true, false)
    }

    /**
     * Inner so it can reach the fragment's dialog, context and resources; the String params passed
     * to execute are not read.
     */
    inner class sendMyTokenToTheServer : AsyncTask<String, String, String>() {
        override fun doInBackground(vararg params: String): String? {
            val pref = context!!.getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
            // With no saved userData the "{}" default has no StudId, so no request is made and an
            // empty result goes to onPostExecute.
            val userinfo= JSONObject(pref.getString("userData", "{}"))
            if (userinfo.has("StudId")) {
                val result = CallWebService().sendMyTokenToTheServer(
                    userinfo.getInt("StudId"),
                    "${pref.getString("token", "null")}",
                    "${pref.getString("universityDB", "null")}"
                )
                Log.v("response", "sendMyTokenToTheServer==${result}")
                return result
            }
            return ""
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            dialog!!.dismiss()

            // An empty or unparseable result counts as an empty array, so the failure toast shows.
            val res= try { JSONArray("${result!!}") } catch (e: JSONException) { JSONArray() }
            // Only the first element's "result" field is checked, e.g. [{"result":"1"}] registers
            // the phone while [{"result":"0"}] shows the failure toast.
            if(res.length()>0){

                if(res.getJSONObject(0).getString("result")=="1"){
                    Toast.makeText(context, context!!.resources.getString(R.string.yourPhoneIsRegistered), Toast.LENGTH_LONG).show()
                    // commit writes synchronously. The flag hides the register layout the next
                    // time onCreateView runs, not in the view already shown.
                    val editpref=context!!.getSharedPreferences("saveLogin", Context.MODE_PRIVATE).edit()
                    editpref.putBoolean("isRegistered",true)
                    editpref.commit()
                }
                else{
                    Toast.makeText(context, this@TabNotifications.resources.getString(R.string.tokenNotSent), Toast.LENGTH_LONG).show()
                }

            }
            else{
                Toast.makeText(context, this@TabNotifications.resources.getString(R.string.tokenNotSent), Toast.LENGTH_LONG).show()

            }
        }
    }
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    /**
     * The listener is kept only when the host implements the interface; otherwise onButtonPressed
     * does nothing.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Implemented by the host activity to receive interaction events
     * from this fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Shows a fixed list; the context captured in onCreateViewHolder is used by onBindViewHolder,
     * which always runs after at least one holder was created.
     */
    inner class CustomNotificationAdapter(var notifications: ArrayList<NotificationClass>) :
        RecyclerView.Adapter<CustomNotificationAdapter.ViewHolder>() {

        var context:Context?=null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            context=parent.context
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cusomt_notification, parent, false))
        }

        override fun getItemCount(): Int {
            return notifications.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val notification=notifications[position]
            holder.bindItems(notification, context!!)
        }

        // holds the views of one notification row
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            fun bindItems(notification: NotificationClass, context: Context) {
                val title = itemView.findViewById<TextView>(R.id.title)
                val message = itemView.findViewById<TextView>(R.id.message)
                val datetime = itemView.findViewById<TextView>(R.id.datetime)
                title.text=notification.title
                message.text=notification.message
                datetime.text=notification.date
            }
        }

    }

    companion object {

        /**
         * Arguments are kept in a Bundle so the two strings survive the fragment being recreated
         * by the system.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TabNotifications().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
