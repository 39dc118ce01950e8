// Stand-in for the Kotlin Android Extensions' synthetic views of activity_go_checkout.xml (the compiler plugin
// cannot run in kotlin-maven-plugin here): one property per view id that the app uses.
package kotlinx.android.synthetic.main.activity_go_checkout

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaria.sbt_integration.R

val Activity.imgClose: ImageView get() = findViewById(R.id.imgClose)
val Activity.lblPriceTotal: TextView get() = findViewById(R.id.lblPriceTotal)
val Activity.btnConfirm: Button get() = findViewById(R.id.btnConfirm)
val Activity.recyOrder: RecyclerView get() = findViewById(R.id.recyOrder)
