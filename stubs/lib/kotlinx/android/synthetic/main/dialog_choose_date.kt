// Stand-in for the Kotlin Android Extensions' synthetic views of dialog_choose_date.xml (the compiler plugin
// cannot run in kotlin-maven-plugin here): one property per view id that the app uses.
package kotlinx.android.synthetic.main.dialog_choose_date

import android.app.Dialog
import android.widget.Button
import android.widget.TextView
import com.obvaria.sbt_integration.R

val Dialog.spnStartDateChooseDatesSbt: TextView get() = findViewById(R.id.spnStartDateChooseDatesSbt)
val Dialog.spnEndDateChangeRouteSbt: TextView get() = findViewById(R.id.spnEndDateChangeRouteSbt)
val Dialog.btnAssign: Button get() = findViewById(R.id.btnAssign)
