// Stand-in for the Kotlin Android Extensions' synthetic views of dialog_show_days.xml (the compiler plugin
// cannot run in kotlin-maven-plugin here): one property per view id that the app uses.
package kotlinx.android.synthetic.main.dialog_show_days

import android.app.Dialog
import androidx.recyclerview.widget.RecyclerView
import com.obvaria.sbt_integration.R

val Dialog.recyDays: RecyclerView get() = findViewById(R.id.recyDays)
