package com.brarobex.xlApp.WebServices

object Utils {
    // The .NET web service's namespace; the SOAPAction is this followed by the method name.
    const val SOAP_NAMESPACE = "http://tempuri.org/"

    // Read on every call, so HttpM.ipConfig alone points the app at a server.
    val SOAP_URL: String
        get() = HttpM.ipConfig + "WebService.asmx"
}
