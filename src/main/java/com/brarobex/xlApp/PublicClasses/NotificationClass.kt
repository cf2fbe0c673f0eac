/*
 * Holds one notification's id, title, message, date and user id, copied in by the constructor; the
 * user id defaults to 0.
 */
package com.brarobex.xlApp.PublicClasses

class NotificationClass(pId : Int, t : String, m : String, d : String ,pUserID : Int = 0) {
    var ID : Int?  = null
    var title : String? = ""
    var message : String? = ""
    var date : String? = ""
    var userID : Int?  = 0

    init {
        ID  = pId
        title = t
        message = m
        date = d
        userID  = pUserID
    }

}
