/*
 * Defines the schema of the "XLDB" database: user, notification and message tables, written as
 * CREATE TABLE strings built from the same name fields that DbDataSource uses for its queries.
 * SQLiteOpenHelper calls onCreate when the database file is first opened, and onUpgrade when the
 * version passed to its constructor is higher than the stored one.
 */
package com.brarobex.xlApp.DBManager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The version SQLiteOpenHelper compares against the stored one is the 5 passed here, not
 * db_version.
 */
class DbOpenHelper(context: Context) :
        SQLiteOpenHelper(context, "XLDB", null, 5) {

    val Database_name = "XLDB"
    val db_version = 1


    // TABLE USER INFO ///////////////////////////////////////////////////////////////////////////////////////////
    val userTable = "userTable"

    /**
     * The same userID column name appears in all three tables, so one field serves every query
     * that filters by user.
     */
    val userID = "userID"
    val userName = "userName"

    val createUserTable = ("CREATE TABLE " + userTable + " ("
            + userID + " INTEGER PRIMARY KEY,"
            + userName + " TEXT)")





    // TABLE NOTIFICATION INFO ////////////////////////////////////////////////////////////////////////////
    val notificationTable = "notificationTable"

    val notificationID = "notificationID"
    val notificationTitle = "notificationTitle"
    val notificationContent = "notificationContent"
    val notificationDate = "notificationDate"

    /**
     * AUTOINCREMENT keeps notificationID rising and never reuses ids, which the newest-first
     * ordering in getAllNotifications depends on.
     */
    val createNotificationTable = ("CREATE TABLE " + notificationTable + " ("
            + notificationID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + notificationTitle + " TEXT, "
            + userID + " INTEGER, "
            + notificationContent + " TEXT, "
            + notificationDate + " TEXT)")





    // TABLE MSG INFO ////////////////////////////////////////////////////////////////////////////
    val msgTable = "msgTable"

    val msgID = "msgID"
    val msgType = "msgType"
    val msg = "msg"
    val msgDate = "msgDate"

    /**
     * msgID has no key constraint, so the same message id can be stored more than once.
     */
    val createMSGTable = ("CREATE TABLE " + msgTable + " ("
            + msgID + " INTEGER,"
            + userID + " TEXT, "
            + msgType + " INTEGER, "
            + msg + " TEXT,"
            + msgDate + " TEXT)")

    var context: Context? = context



    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(createUserTable)
        db.execSQL(createNotificationTable)
        db.execSQL(createMSGTable)
    }

    /**
     * On an upgrade all three tables are dropped and recreated empty, so every stored user,
     * notification and message is lost.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS $userTable")
        db.execSQL("DROP TABLE IF EXISTS $notificationTable")
        db.execSQL("DROP TABLE IF EXISTS $msgTable")
        onCreate(db)
    }


}
