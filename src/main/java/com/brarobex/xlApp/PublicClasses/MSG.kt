package com.brarobex.xlApp.PublicClasses

/**
 * A chat message as DbDataSource stores it; every field stays null until assigned.
 */
class MSG {
    var ID : Int?  = null
    var userID : String? = null
    var message : String? = null
    var MSGType : Int? = null
    var date : String? = null
}
