package com.brarobex.xlApp

import android.content.Context
import android.content.res.Configuration

import java.util.Locale

/**
 * Applies a language code ("en", "ar" or "fr") to the app's locale, so that a screen created or
 * recreated afterwards shows its strings in that language.
 */
class ChangeLanguageLocale(var context: Context, var lang: String) {

    fun setLocale() {
        val locale = Locale(lang)
        Locale.setDefault(locale)
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
    }
}
