// Stand-in for the StyleableToast library, which the registry does not serve: its Builder shows a
// real toast with the text and colours given.
package com.muddzdev.styleabletoastlibrary

import android.content.Context
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast

class StyleableToast {
    class Builder(private val context: Context) {
        private var text = ""
        private var textColor = Color.WHITE
        private var backgroundColor = Color.DKGRAY

        fun text(text: String) = apply { this.text = text }

        fun textColor(color: Int) = apply { textColor = color }

        fun backgroundColor(color: Int) = apply { backgroundColor = color }

        fun show() {
            val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
            toast.view = TextView(context).also {
                it.text = text
                it.setTextColor(textColor)
                it.setBackgroundColor(backgroundColor)
                it.setPadding(32, 16, 32, 16)
            }
            toast.show()
        }
    }
}
