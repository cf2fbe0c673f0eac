/*
 * Holds one public, mutable static string containing a base HTTPS URL.
 */
package com.brarobex.xlApp.WebServices;

public class HttpM {

   /**
    * Not final, so any code can reassign it at runtime.
    */
   public static String ipConfig = "https://backend.example/";

}
