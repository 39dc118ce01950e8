// Stand-in for the Kotlin Android Extensions' synthetic views of activity_booking_service.xml (the compiler plugin
// cannot run in kotlin-maven-plugin here): one property per view id that the app uses.
package kotlinx.android.synthetic.main.activity_booking_service

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import com.obvaria.sbt_integration.R

val Activity.clChildChangeRouteSbt: LinearLayout get() = findViewById(R.id.clChildChangeRouteSbt)
val Activity.lblStartDateChangeRouteSbt: TextView get() = findViewById(R.id.lblStartDateChangeRouteSbt)
val Activity.radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
val Activity.btnAddToList: Button get() = findViewById(R.id.btnAddToList)
val Activity.spnStartDateChangeRouteSbt: TextView get() = findViewById(R.id.spnStartDateChangeRouteSbt)
val Activity.txtRouteChangeRouteSbt: TextView get() = findViewById(R.id.txtRouteChangeRouteSbt)
val Activity.rb1: RadioButton get() = findViewById(R.id.rb1)
val Activity.rb2: RadioButton get() = findViewById(R.id.rb2)
val Activity.rb3: RadioButton get() = findViewById(R.id.rb3)
val Activity.rb4: RadioButton get() = findViewById(R.id.rb4)
val Activity.lblFromTo: TextView get() = findViewById(R.id.lblFromTo)
val Activity.btnCheckout: Button get() = findViewById(R.id.btnCheckout)
val Activity.chkMondayChangeRouteSbt: CheckBox get() = findViewById(R.id.chkMondayChangeRouteSbt)
val Activity.chkTuesdayChangeRouteSbt: CheckBox get() = findViewById(R.id.chkTuesdayChangeRouteSbt)
val Activity.chkWednesdayChangeRouteSbt: CheckBox get() = findViewById(R.id.chkWednesdayChangeRouteSbt)
val Activity.chkThursdayChangeRouteSbt: CheckBox get() = findViewById(R.id.chkThursdayChangeRouteSbt)
val Activity.chkFridayChangeRouteSbt: CheckBox get() = findViewById(R.id.chkFridayChangeRouteSbt)
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)
val Activity.spnSelectChildChangeRouteSbt: Spinner get() = findViewById(R.id.spnSelectChildChangeRouteSbt)
val Activity.lblInfo: TextView get() = findViewById(R.id.lblInfo)
val Activity.clWeekdaysChangeRouteSbt: LinearLayout get() = findViewById(R.id.clWeekdaysChangeRouteSbt)
val Activity.spnNewRouteChangeRouteSbt: Spinner get() = findViewById(R.id.spnNewRouteChangeRouteSbt)
