/*
 * Sends SOAP 1.1 requests to one service endpoint and returns each reply as text. Every method
 * builds a request object in the shared namespace, adds its named parameters, wraps it in an
 * envelope and posts it with a SOAP action made from the namespace plus the method name. Errors
 * during the call are caught and printed, so callers get an empty string instead of an exception.
 * No state is kept between calls. Each call blocks until the server answers, and Android rejects
 * network calls on the main thread, which also ends in the empty result.
 */
package com.brarobex.xlApp.WebServices

import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE

class CallWebService {

    // Main Web Services

    fun callApi(methodName: String): String {
        // The action is the namespace joined with the method name, e.g. namespace "ns/" and method
        // "getData" give "ns/getData".
        val SOAP_ACTION = Utils.SOAP_NAMESPACE + methodName
        val request = SoapObject(Utils.SOAP_NAMESPACE, methodName)
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        // With dotNet set, ksoap2 writes parameters in the namespace-qualified form that .NET
        // services read.
        envelope.dotNet = true
        val androidHttpsTransport = HttpTransportSE(Utils.SOAP_URL)
        var response: String = ""

        try {
            androidHttpsTransport.call(SOAP_ACTION, envelope)
            // The response is the first child of the reply body, and toString turns a simple
            // result into its plain text.
            response = envelope.response.toString()
        } catch (e: Exception) {
            // Any failure leaves response as "", so a caller cannot tell a failed call from an
            // empty reply.
            e.printStackTrace()
        }
        return response
    }




    fun getAllUniversities(methodName:String,cateID:String): String {
        val SOAP_ACTION = Utils.SOAP_NAMESPACE + methodName
        val request = SoapObject(Utils.SOAP_NAMESPACE, methodName)
        // This conversion runs before the try block, so a non-numeric cateID such as "abc" throws
        // NumberFormatException to the caller.
        request.addProperty("catID",cateID.toInt())
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        val androidHttpsTransport = HttpTransportSE(Utils.SOAP_URL)
        var response: String = ""

        try {
            androidHttpsTransport.call(SOAP_ACTION, envelope)
            response = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }





    fun LoginToMyUniversity(methodName:String,rollNo:String,password:String,loginType:Int,DbName:String,identities:String): String {
        val SOAP_ACTION = Utils.SOAP_NAMESPACE + methodName
        val request = SoapObject(Utils.SOAP_NAMESPACE, methodName)
        request.addProperty("rollNo",rollNo)
        request.addProperty("password",password)
        // loginType goes out as an integer, while the other login values go out as strings.
        request.addProperty("loginType",loginType)
        request.addProperty("DbName",DbName)
        request.addProperty("identities",identities)
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        val androidHttpsTransport = HttpTransportSE(Utils.SOAP_URL)
        var response: String = ""

        try {
            androidHttpsTransport.call(SOAP_ACTION, envelope)
            response = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }



    fun sendMyTokenToTheServer(userID:Int,token:String,DBName:String): String {
        // The service method name is fixed here, not passed in by the caller.
        val SOAP_ACTION = Utils.SOAP_NAMESPACE + "saveMyDeviceToken"
        val request = SoapObject(Utils.SOAP_NAMESPACE, "saveMyDeviceToken")
        request.addProperty("userID",userID)
        request.addProperty("DBName",DBName)
        request.addProperty("token",token)
        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        val androidHttpsTransport = HttpTransportSE(Utils.SOAP_URL)
        var response: String = ""

        try {
            androidHttpsTransport.call(SOAP_ACTION, envelope)
            response = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }



    fun saveNotificationStatus(studId:Int,NotId:Int,HireDate:String,DBName:String): String {
        val SOAP_ACTION = Utils.SOAP_NAMESPACE + "saveNotificationStatus"
        val request = SoapObject(Utils.SOAP_NAMESPACE, "saveNotificationStatus")
        // The names sent differ from the Kotlin names: NotId goes as NotificationID and studId as
        // StudID.
        request.addProperty("NotificationID",NotId)
        request.addProperty("StudID",studId)
        // HireDate is sent exactly as the caller formatted it.
        request.addProperty("HireDate",HireDate)
        request.addProperty("DBName",DBName)

        val envelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
        envelope.setOutputSoapObject(request)
        envelope.dotNet = true
        val androidHttpsTransport = HttpTransportSE(Utils.SOAP_URL)
        var response: String = ""

        try {
            androidHttpsTransport.call(SOAP_ACTION, envelope)
            response = envelope.response.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return response
    }


}
