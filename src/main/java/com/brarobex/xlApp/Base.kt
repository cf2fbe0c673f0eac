/*
 * An Application class that, when the process starts, reapplies any language stored under "lang"
 * in the "Language" preferences. It then asks Play services to install or update the security
 * provider.
 */
package com.brarobex.xlApp

import android.content.Context
import android.util.Log

import androidx.multidex.MultiDexApplication

import com.google.android.gms.security.ProviderInstaller

class Base : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        setLanguage()

        updateAndroidSecurityProvider()
    }

    private fun setLanguage() {
        var prefs=getSharedPreferences("Language",Context.MODE_PRIVATE)
        var lang=prefs?.getString("lang",null)
        if (lang != null) {

            ChangeLanguageLocale(this, lang).setLocale()
        }
    }

    private fun updateAndroidSecurityProvider() {
        try {
            // Failures are only logged, so app startup continues either way.
            ProviderInstaller.installIfNeeded(this)
        } catch (e: Exception) {

            Log.i("security_provider_error", e.message.toString())
        }

    }

}
