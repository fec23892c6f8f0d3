/*
 * Places the given text on the system clipboard as a plain-text clip labelled "text", replacing
 * the clip held before.
 */
package com.braratia.passwordmanager.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object CopyTextUtils {
    @JvmStatic
    fun CopyText(context: Context, text: String) {
        val manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("text", text))
    }
}
