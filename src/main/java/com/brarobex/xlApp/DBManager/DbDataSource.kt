/*
 * Stores and reads the app's users, notifications and messages in a local SQLite database through
 * DbOpenHelper. Each save method packs an object's fields into ContentValues, opens the database,
 * inserts one row and closes it again. Each get method opens it, runs a select, turns each cursor
 * row into an object, then closes. Table and column names come from a fresh DbOpenHelper built
 * inside each method, while the connection itself always goes through the dbhelper field, so Open
 * must run before database is used. Notifications are tied to the logged-in user by a RollNo read
 * from the "saveLogin" shared preferences.
 */
package com.brarobex.xlApp.DBManager

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.brarobex.xlApp.PublicClasses.MSG
import com.brarobex.xlApp.PublicClasses.NotificationClass
import com.brarobex.xlApp.PublicClasses.UserAccount

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class DbDataSource(var context: Context) {
    /**
     * This helper owns the connection that Open and Close act on, so database is only usable
     * between those two calls.
     */
    var dbhelper: SQLiteOpenHelper? = DbOpenHelper(context)
    var database: SQLiteDatabase? = null

    fun Open() {
        // getWritableDatabase builds the schema through onCreate on first use, or runs onUpgrade
        // when the stored version is lower.
        database = dbhelper!!.writableDatabase
    }

    fun Close() {
        // Closing the helper also closes the database it handed out, so the next Open gets a fresh
        // connection.
        dbhelper!!.close()
    }

    fun saveUser(useraccount: UserAccount): Long {
        val dbOpenHelper = DbOpenHelper(context)
        val contentValues = ContentValues()
        contentValues.put(dbOpenHelper.userID, useraccount.ID)
        contentValues.put(dbOpenHelper.userName, useraccount.name)
        Log.i("saveUser", dbOpenHelper.userName)
        Log.i("saveUser", useraccount.name!!)
        Open()
        // insert returns the new row id, or -1 on failure; because userID is the INTEGER PRIMARY
        // KEY, saving a second account with an existing ID fails and yields -1.
        val res = database!!.insert(dbOpenHelper.userTable, "", contentValues)
        Close()
        Log.i("userID ", res.toString())
        return res
    }

    fun getAllUsers(): ArrayList<UserAccount> {
        val dbOpenHelper = DbOpenHelper(context)
        val users = ArrayList<UserAccount>()
        var cursor: Cursor? = null
        try {
            Open()
            cursor = database!!.rawQuery("select * from " + dbOpenHelper.userTable, null)
        } catch (e: SQLiteException) {
            Log.i("usersError", e.message.toString())
        }

        // An empty table leaves moveToFirst false, so an empty list is returned.
        if (cursor!!.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val user = UserAccount()
                user.ID = cursor.getInt(cursor.getColumnIndex(dbOpenHelper.userID))
                Log.i("userName", cursor.getString(cursor.getColumnIndex(dbOpenHelper.userName)))
                user.name = cursor.getString(cursor.getColumnIndex(dbOpenHelper.userName))
                users.add(user)
                cursor.moveToNext()
            }
        }
        cursor.close()
        Close()
        return users
    }


    @Throws(JSONException::class)
    fun saveNotification(notification: NotificationClass): Long {
        val dbOpenHelper = DbOpenHelper(context)
        val contentValues = ContentValues()
        contentValues.put(dbOpenHelper.notificationTitle, notification.title)
        contentValues.put(dbOpenHelper.notificationContent, notification.message)
        contentValues.put(dbOpenHelper.notificationDate, notification.date)
        // The owner column gets the RollNo field of the JSON saved under "userData". When nothing
        // is saved, the "{}" fallback has no RollNo, so getString throws JSONException before
        // anything is written.
        contentValues.put(dbOpenHelper.userID,
                JSONObject(context.getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
                        .getString("userData","{}")).getString("RollNo"))
        Log.i("saveNotification", dbOpenHelper.notificationTitle)
        Log.i("saveNotification", notification.title!!)
        Open()
        val res = database!!.insert(dbOpenHelper.notificationTable, "", contentValues)
        Close()
        Log.i("NotificationID ", res.toString())
        return res
    }

    fun getAllNotifications(): ArrayList<NotificationClass> {
        val dbOpenHelper = DbOpenHelper(context)
        val notifications = ArrayList<NotificationClass>()
        try {
            Open()
            // Selects the logged-in user's rows plus rows whose userID is 0, which every user
            // sees. They come newest first, because the AUTOINCREMENT notificationID grows with
            // each insert.
            val cursor = database!!.rawQuery("select * from " + dbOpenHelper.notificationTable +
                    " where " + dbOpenHelper.userID + "=?"
                    + " or "+ dbOpenHelper.userID + "=0"
                    + " order by " + dbOpenHelper.notificationID + " desc",
                    arrayOf(JSONObject(context.getSharedPreferences("saveLogin", Context.MODE_PRIVATE)
                    .getString("userData","{}")).getString("RollNo")))


            if (cursor!!.moveToFirst()) {
                while (!cursor.isAfterLast) {
                    val notification = NotificationClass(
                            cursor.getInt(cursor.getColumnIndex(dbOpenHelper.notificationID)),
                            cursor.getString(cursor.getColumnIndex(dbOpenHelper.notificationTitle)),
                            cursor.getString(cursor.getColumnIndex(dbOpenHelper.notificationContent)),
                            cursor.getString(cursor.getColumnIndex(dbOpenHelper.notificationDate))
                    )
                    Log.i("NotificationTitle", cursor.getString(cursor.getColumnIndex(dbOpenHelper.notificationTitle)))
                    notifications.add(notification)
                    cursor.moveToNext()
                }
            }
            cursor.close()

        } catch (e: SQLiteException) {
            Log.i("NotificationError", e.message.toString())
        } finally {
            // This runs even when reading the RollNo throws, so the connection is closed before
            // the exception leaves the method.
            Close()
        }
        return notifications
    }

    fun saveMSG(msg: MSG): Long {
        val dbOpenHelper = DbOpenHelper(context)
        val contentValues = ContentValues()
        contentValues.put(dbOpenHelper.msgID, msg.ID)
        contentValues.put(dbOpenHelper.userID, msg.userID)
        contentValues.put(dbOpenHelper.msg, msg.message)
        contentValues.put(dbOpenHelper.msgType, msg.MSGType)
        contentValues.put(dbOpenHelper.msgDate, msg.date)
        Log.i("saveMSG", dbOpenHelper.msg)
        Log.i("saveMSG", msg.message!!)
        Open()
        val res = database!!.insert(dbOpenHelper.msgTable, "", contentValues)
        Close()
        Log.i("MSGID ", res.toString())
        return res
    }

    fun getAllMSGs(userID: String): ArrayList<MSG> {
        val dbOpenHelper = DbOpenHelper(context)
        val msgs = ArrayList<MSG>()
        var cursor: Cursor? = null
        try {
            Open()
            // Matches the given userID string against the TEXT userID column. There is no order by
            // clause, so rows come back in the order SQLite yields them.
            cursor = database!!.rawQuery("select * from " + dbOpenHelper.msgTable + " where " + dbOpenHelper.userID + "=?", arrayOf(userID))
        } catch (e: SQLiteException) {
            Log.i("MSGError", e.message.toString())
        }

        if (cursor!!.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val msg = MSG()
                msg.ID = cursor.getInt(cursor.getColumnIndex(dbOpenHelper.msgID))
                Log.i("MSGName", cursor.getString(cursor.getColumnIndex(dbOpenHelper.msg)))
                msg.message = cursor.getString(cursor.getColumnIndex(dbOpenHelper.msg))
                msg.userID = cursor.getString(cursor.getColumnIndex(dbOpenHelper.userID))
                // MSGType is stored in an INTEGER column and read back as an Int.
                msg.MSGType = cursor.getInt(cursor.getColumnIndex(dbOpenHelper.msgType))
                msg.date = cursor.getString(cursor.getColumnIndex(dbOpenHelper.msgDate))
                msgs.add(msg)
                cursor.moveToNext()
            }
        }
        cursor.close()
        Close()
        return msgs
    }

}
