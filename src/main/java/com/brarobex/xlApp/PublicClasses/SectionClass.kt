/*
 * Holds one section's id, name, web app name and description, set by the constructor; the
 * description defaults to empty.
 */
package com.brarobex.xlApp.PublicClasses

class SectionClass (id : String,name : String,webAppName : String,desc : String = ""){
    var ID : String? =  ""
    var Name : String? = ""
    var WebAppName : String? = ""
    var Desc : String?  = ""
    init {
        ID = id
        Name  = name
        WebAppName = webAppName
        Desc = desc
    }


}
