@file:JvmName("Tab_MyMarksKt")

package com.brarobex.xlApp

/**
 * File-private copies of the fragment argument keys.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
