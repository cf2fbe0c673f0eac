/*
 * Plain holder for a user's id and name, both starting as null.
 */
package com.brarobex.xlApp.PublicClasses

class UserAccount {
    var ID : Int?  = null
    var name : String?  = null
}
