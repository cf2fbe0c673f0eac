/*
 * Hands the context and language code to ChangeLanguageLocale, which updates the default locale
 * and both resource configurations.
 */
package com.brarobex.xlApp.LanguageManager

import android.content.Context

import com.brarobex.xlApp.ChangeLanguageLocale

object LocalHelper {

    fun setLocale(context: Context, lang: String) {
        ChangeLanguageLocale(context, lang).setLocale()
    }
}
