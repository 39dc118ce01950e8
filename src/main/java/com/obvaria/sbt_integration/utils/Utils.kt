/*
 * Small helpers shared by the screens: the global signed-in user, a date picker that fills a
 * TextView, coloured toasts and one-shot speech. The two toast functions differ only in the colour
 * resource they pass to showToast. showToast resolves that resource through the context and shows
 * white text on it.
 */
package com.obvaria.sbt_integration.utils

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.speech.tts.TextToSpeech
import android.widget.TextView
import com.muddzdev.styleabletoastlibrary.StyleableToast
import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.model.User
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The user signed in to the app; null until someone signs in. */
var userLogged: User? = null

/** Opens a date picker in the given style and writes the date chosen into textView as dd/MM/yyyy. */
fun askForDate(context: Context, textView: TextView, style: Int) {
    // The picker opens on today. The DatePicker month and Calendar.set both count from zero, so no
    // shift is needed, and the format zero-pads single-digit days and months.
    val calendar = Calendar.getInstance()
    DatePickerDialog(context, style, { _, year, month, day ->
        calendar.set(year, month, day)
        textView.text = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.time)
    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
}

fun showFailToast(context: Context, message: String) = showToast(context, message, R.color.red)

fun showSuccessToast(context: Context, message: String) = showToast(context, message, R.color.green)

private fun showToast(context: Context, message: String, color: Int) {
    StyleableToast.Builder(context).text(message).textColor(Color.WHITE)
        .backgroundColor(context.getColor(color)).show()
}

/** Speaks the text aloud once the text-to-speech engine is ready. */
fun textToVoice(context: Context, text: String) {
    // The variable is declared before the engine so that the init callback can reach it.
    // Initialisation is asynchronous, and nothing is spoken unless it reports SUCCESS. QUEUE_FLUSH
    // drops anything still queued, and the text doubles as the utterance id.
    var speaker: TextToSpeech? = null
    speaker = TextToSpeech(context.applicationContext) { status ->
        if (status == TextToSpeech.SUCCESS) {
            speaker?.speak(text, TextToSpeech.QUEUE_FLUSH, null, text)
        }
    }
}
