@file:JvmName("TabNotificationsKt")

package com.brarobex.xlApp

/**
 * Bundle keys shared by newInstance and onCreate; internal, so visible module-wide.
 */
internal const val ARG_PARAM1 = "param1"
internal const val ARG_PARAM2 = "param2"
