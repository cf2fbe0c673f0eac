/*
 * Holds one university's id, name, database name, logo, web app name, identities, website and
 * phone, all copied from the constructor arguments.
 */
package com.brarobex.xlApp.PublicClasses

import com.brarobex.xlApp.R

class University (id : String, name: String,db:String,logo:String,webAppName: String,identities : String,webSite : String,phone : String){
    /**
     * The constructor does not set this; it starts as the launcher icon resource id, and callers
     * assign it directly.
     */
    var image: Int = R.mipmap.ic_launcher
    var ID : String? = ""
    var Name : String? = ""
    var DBName : String? = ""
    var logo : String? = ""
    var webAppName : String? = ""
    var identities : String? = ""
    var webSite : String? = ""
    var phone : String? = ""

    init {
        ID = id
        Name = name
        DBName = db
        this.logo = logo
        this.webAppName = webAppName
        this.identities = identities
        this.webSite = webSite
        this.phone = phone
    }

}
