/*
 * Small Android helpers: a connectivity check that callers run before network work, conversion of
 * an image file into a Base64 JPEG string and back into a bitmap, and a counter shared by all
 * callers through the companion object.
 */
package com.brarobex.xlApp.PublicClasses

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.util.Base64

import java.io.ByteArrayOutputStream

class Funs {
    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // if no network is avaialble networkInfo will be null // otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }
    fun getBase64FromBitMap(ImagePath : String): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val bitmap = BitmapFactory.decodeFile(ImagePath)
        // The image is re-encoded as JPEG at quality 100 whatever its source format, so a PNG file
        // comes back as JPEG data.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // Base64.DEFAULT inserts line breaks into long output; decoding with DEFAULT below accepts
        // them.
        val imageString =  Base64.encodeToString(byteArray, Base64.DEFAULT)
        return imageString
    }

    fun getBitMapFromBase64(base64Image : String): Bitmap {
        val mybs = Base64.decode(base64Image,Base64.DEFAULT)
        val decodedByte = BitmapFactory.decodeByteArray(mybs, 0, mybs.size)
        return decodedByte
    }
    companion object {
        /**
         * There is one value for the whole process, not one per Funs instance.
         */
        var languageSetterCounnter = 0
    }
}
