@file:JvmName("Tab_ChattingKt")

package com.brarobex.xlApp
