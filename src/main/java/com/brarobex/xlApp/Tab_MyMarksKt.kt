@file:JvmName("Tab_MyMarksKt")

package com.brarobex.xlApp
