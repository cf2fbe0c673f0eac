@file:JvmName("Tab_ChattingKt")

package com.brarobex.xlApp

/**
 * File-private, with the same key strings as TabNotificationsKt.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
