/*
 * Lets the user book a transport route stop for one child or for all of their children. It covers
 * a period type, a set of weekdays and, for some schools, a date range. onCreate adjusts the form
 * for student accounts, then getChildren loads the children asynchronously; its callback fills the
 * child spinner and the direction spinner, while clicks wires the controls right away. Each add
 * asks postCalculatePriceBookingParent once per chosen child and collects the priced OrderBooking
 * in ordersBooking. With BuildConfig.isPaymentMethods the list goes to GoCheckoutActivity and
 * comes back through onActivityResult; otherwise insertBookings sends it straight away.
 * routesNear, indexRouteSelection and the map are shared with the route dialog's
 * SearchRoutesListener and RoutesAdapter, which receive this activity.
 */
package com.obvaria.sbt_integration.ui.sbt

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvaria.sbt_integration.BuildConfig
import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.model.OrderBooking
import com.obvaria.sbt_integration.model.ResponseBooking
import com.obvaria.sbt_integration.model.RouteBooking
import com.obvaria.sbt_integration.ui.health.model.ChildHealth
import com.obvaria.sbt_integration.ui.sbt.model.Booking
import com.obvaria.sbt_integration.ui.sbt.model.StudentDays
import com.obvaria.sbt_integration.utils.UserTypes
import com.obvaria.sbt_integration.utils.askForDate
import com.obvaria.sbt_integration.utils.buildApiClient
import com.obvaria.sbt_integration.utils.showFailToast
import com.obvaria.sbt_integration.utils.showSuccessToast
import com.obvaria.sbt_integration.utils.textToVoice
import com.obvaria.sbt_integration.utils.userLogged
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.muddzdev.styleabletoastlibrary.StyleableToast
import es.alesagal.recycleradapter.RecyclerAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_booking_service.*
import kotlinx.android.synthetic.main.dialog_choose_date.*
import kotlinx.android.synthetic.main.dialog_show_days.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingServiceActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Set only in onMapReady, so it stays null until the route dialog's map is ready; drawRoutes
     * then skips clearing and adding markers.
     */
    private var gmap: GoogleMap? = null
    /**
     * Reassigned each time showDialogSelectRoute builds a dialog; drawRoutes reads it, so
     * drawRoutes must not run before that dialog has been built once, or the lateinit access
     * throws.
     */
    private lateinit var mapViewActivity: MapView
    private lateinit var mAdapter: RecyclerAdapter<ViewHolderImpl>

    /**
     * Index into routesNear of the chosen stop, read by the add handler and
     * getWeekdaysAssignments. resetFields sets it back to 0; it is public so code holding the
     * activity can change it.
     */
    var indexRouteSelection = 0
    private var isShuttle: Boolean = false
    /**
     * Replaced by the getChildren response. Its order matches the child spinner entries that
     * follow the optional "all" entry.
     */
    private var childs: ArrayList<ChildHealth> = ArrayList()
    /**
     * -1 means every child (spinner position 0 when an "all" entry exists); otherwise an index
     * into childs. With "all" first, spinner position 2 gives 1.
     */
    private var childSelected = 0
    /**
     * 1 when the inbound or morning direction is chosen and 2 otherwise, written by the direction
     * spinner that loadRouteTypes builds.
     */
    var routeSelected: Int = 1

    var prefs: SharedPreferences? = null
    /**
     * simplePretty is the dd/MM/yyyy form shown in the views, and simpleDB is the yyyy-MM-dd form
     * sent to the API. Dates are parsed with the first and formatted with the second.
     */
    private var simpleDB = SimpleDateFormat("yyyy-MM-dd")
    private var simplePretty = SimpleDateFormat("dd/MM/yyyy")

    var routesNear = ArrayList<RouteBooking>()
    private var ordersBooking = ArrayList<OrderBooking>()

    /**
     * Period code copied into each OrderBooking and sent as period. The radio buttons set "1" to
     * "4", rb4 sets "day" when idSchool is 37, and students get "4". insertBookings checks the
     * current value, not each order's, before adding the date range.
     */
    private var dateType = "1"
    /**
     * Comma-joined weekday names rebuilt by checkWeekDays just before each add; empty when no
     * weekday box is ticked.
     */
    private var days = ""
    /**
     * Copied into every new OrderBooking and sent as its postcode; public so code holding the
     * activity can set it.
     */
    var currentPostcode = ""
    /**
     * Every booking priced by addToList gets this value as its price; only the currency fields are
     * read from the price response.
     */
    var priceTerm: Int = 300

    val PREFS_FILENAME = "SHARED_PREFERENCES"

    /**
     * Both calendars start at the current moment and keep their values across showChooseDates
     * openings, so a reopened dialog starts from the previous picks.
     */
    var startDayCalendar = Calendar.getInstance()
    var endDayCalendar = Calendar.getInstance()

    /**
     * Rebuilt on every showChooseDates call, so each captures the dialog that was just created.
     */
    lateinit var startDate: DatePickerDialog.OnDateSetListener
    lateinit var endDate: DatePickerDialog.OnDateSetListener

    /**
     * An empty dateStart means no range has been assigned; showChooseDates resets both fields, and
     * only btnAssign fills them again. insertBookings sends them only when dateStart is set and
     * dateType is "4".
     */
    private var dateStart = ""
    private var dateEnd = "0000-00-00"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_service)

        // For student accounts the child picker, start date and period radio group are hidden and
        // the period is fixed to "4". When idSchool is 11 the date-range dialog opens at once.
        if (userLogged?.permission == UserTypes.STUDENT.type) {
            clChildChangeRouteSbt.visibility = View.GONE
            lblStartDateChangeRouteSbt.visibility = View.GONE
            dateType = "4"
            radioGroup.visibility = View.GONE
            if (BuildConfig.idSchool == 11) {
                showChooseDates()
            }
        }

        // Mode 0 is Context.MODE_PRIVATE.
        prefs = getSharedPreferences(PREFS_FILENAME, 0)

        // The key is read exactly as spelled; the title is spoken only when that stored flag is
        // true.
        if (prefs!!.getBoolean("ACCESSIBILITY_SCREEN_TITTLE_VOICE", false)) {
            textToVoice(this, "Booking Service")
        }

        if (BuildConfig.isPaymentMethods) {
            btnAddToList.text = getString(R.string.add_list)
        }

        // getChildren returns immediately; the child spinner and the direction spinner are filled
        // later in its callback.
        getChildren()
        clicks()
    }

    private fun clicks() {
        // The add handler parses this text with simplePretty, so anything written into the field
        // has to stay in dd/MM/yyyy or the parse throws.
        spnStartDateChangeRouteSbt.text = simplePretty.format(Date())

        spnStartDateChangeRouteSbt.setOnClickListener {
            askForDate(
                this,
                spnStartDateChangeRouteSbt,
                R.style.AppThemeDatePickerNote
            )
        }

        txtRouteChangeRouteSbt.setOnClickListener {
            showDialogSelectRoute()
        }

        // Each checked radio button stores its period code and calls loadRouteTypes, because the
        // direction list depends on dateType. It also clears the range label shown by lblFromTo.
        rb1.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                dateType = "1"
                spnStartDateChangeRouteSbt.visibility = View.GONE
                loadRouteTypes()
                lblFromTo.text = ""
            }
        }

        rb2.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                dateType = "2"
                spnStartDateChangeRouteSbt.visibility = View.GONE
                loadRouteTypes()
                lblFromTo.text = ""
            }
        }

        rb3.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                dateType = "3"
                loadRouteTypes()
                spnStartDateChangeRouteSbt.visibility = View.GONE
                lblFromTo.text = ""
            }
        }

        // When idSchool is 37, rb4 stores "day" and shows the start-date field; otherwise it
        // stores "4". Either way loadRouteTypes offers both directions, since only "2" and "3"
        // narrow the list. This branch leaves lblFromTo as it is.
        rb4.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (BuildConfig.idSchool != 37) {
                    dateType = "4"
                } else {// show date
                    dateType = "day"
                    spnStartDateChangeRouteSbt.visibility = View.VISIBLE
                }
                loadRouteTypes()
                if (BuildConfig.idSchool == 11) {
                    showChooseDates()
                }
            }
        }

        btnAddToList.setOnClickListener {
            // A non-empty route label is taken to mean a stop has been chosen;
            // routesNear[indexRouteSelection] is then read for the stop, route and names.
            if (txtRouteChangeRouteSbt.text.isNotEmpty()) {
                // Rebuilds days from the weekday checkboxes, so the empty check below sees the
                // current ticks.
                checkWeekDays()
                if (days.isEmpty()) {
                    showFailToast(this, "You must select some day")
                } else {
                    // Stays disabled until a price callback runs. Both onResponse and onFailure
                    // enable it again, so with several children the first reply to arrive
                    // re-enables it.
                    btnAddToList.isEnabled = false
                    // Direct inserts send only this add's orders, so those left by a failed add
                    // are dropped.
                    if (!BuildConfig.isPaymentMethods) ordersBooking.clear()

                    // "All" sends one price request per child; every booking shares the stop,
                    // period, weekdays, start date and postcode and differs only in student id and
                    // name.
                    if (childSelected == -1) {
                        childs.forEach {
                            addToList(
                                OrderBooking(
                                    routesNear[indexRouteSelection].idStop,
                                    routesNear[indexRouteSelection].idRoute,
                                    it.idStudent,
                                    dateType,
                                    days,
                                    routesNear[indexRouteSelection].route,
                                    routesNear[indexRouteSelection].stop,
                                    it.name,
                                    0.0,
                                    simpleDB.format(simplePretty.parse(spnStartDateChangeRouteSbt.text.toString())),
                                    currentPostcode,
                                    "",
                                    ""
                                )
                            )
                        }
                    } else {
                        addToList(
                            OrderBooking(
                                routesNear[indexRouteSelection].idStop,
                                routesNear[indexRouteSelection].idRoute,
                                childs[childSelected].idStudent,
                                dateType,
                                days,
                                routesNear[indexRouteSelection].route,
                                routesNear[indexRouteSelection].stop,
                                childs[childSelected].name,
                                0.0,
                                simpleDB.format(simplePretty.parse(spnStartDateChangeRouteSbt.text.toString())),
                                currentPostcode,
                                "",
                                ""
                            )
                        )
                    }
                }
            } else {
                showFailToast(this, getString(R.string.you_must_select_route))
            }
        }

        // The list travels as a Serializable extra under "orderRoutes" with request code 1;
        // onActivityResult replaces ordersBooking with the list that comes back.
        btnCheckout.setOnClickListener {
            val intent = Intent(this, GoCheckoutActivity::class.java)
            intent.putExtra("orderRoutes", ordersBooking)
            startActivityForResult(intent, 1)
        }

        // Reopening the range dialog clears dateStart and dateEnd until btnAssign is pressed
        // again.
        lblFromTo.setOnClickListener {
            showChooseDates()
        }
    }

    /**
     * Restores the form after a payment-mode add. Ticking rb1 fires its listener only if it was
     * not already checked, which then sets dateType "1", reloads the directions and clears the
     * range label. The route label is emptied, so the next add needs a new route pick.
     */
    private fun resetFields() {
        chkMondayChangeRouteSbt.isChecked = true
        chkTuesdayChangeRouteSbt.isChecked = true
        chkWednesdayChangeRouteSbt.isChecked = true
        chkThursdayChangeRouteSbt.isChecked = true
        chkFridayChangeRouteSbt.isChecked = true
        rb1.isChecked = true
        spnStartDateChangeRouteSbt.text = simplePretty.format(Date())
        txtRouteChangeRouteSbt.text = ""
        indexRouteSelection = 0
    }

    /**
     * Prices one booking from its stop, period and weekdays. On success it stamps priceTerm and
     * the response currency onto the booking and appends it to ordersBooking. It then either
     * offers checkout or triggers insertBookings.
     */
    private fun addToList(booking: OrderBooking) {

        progressBar.visibility = View.VISIBLE

        val api = this.buildApiClient()
        // buildApiClient can yield null; then no request is sent and neither callback runs.
        val call = api?.postCalculatePriceBookingParent(
            booking.idStop,
            booking.typeDate,
            booking.weekDays
        )

        call?.enqueue(object : Callback<Booking> {

            override fun onResponse(call: Call<Booking>, response: Response<Booking>) {
                if (response.isSuccessful) {
                    booking.price = priceTerm.toDouble()
                    // A null body or a null currency field throws inside the callback, before the
                    // booking is added.
                    booking.currency = response.body()?.currency ?: throw NullPointerException()
                    booking.currencySymbol =
                        response.body()?.currencySymbol ?: throw NullPointerException()

                    ordersBooking.add(booking)

                    if (BuildConfig.isPaymentMethods) {
                        StyleableToast.Builder(this@BookingServiceActivity)
                            .text(getString(R.string.route_added)).textColor(Color.WHITE)
                            .backgroundColor(resources.getColor(R.color.green))
                            .show()
                        btnCheckout.visibility = View.VISIBLE
                        progressBar.visibility = View.GONE
                        resetFields()
                    } else {
                        // In direct mode the list was cleared before this add. With three
                        // children, the first two replies only append, and the third brings the
                        // size to 3 and sends them all in one insert.
                        if ((spnSelectChildChangeRouteSbt.selectedItem as String) == getString(
                                R.string.all
                            )
                            && ordersBooking.size == childs.size
                        ) {
                            insertBookings()
                        } else {
                            // With a single child selected, the insert runs straight away with
                            // this booking.
                            if ((spnSelectChildChangeRouteSbt.selectedItem as String) != getString(
                                    R.string.all
                                )
                            ) {
                                insertBookings()
                            }
                        }
                    }
                } else {
                    // A non-success reply drops this booking. With "all" selected the list then
                    // never reaches childs.size, so no insert is sent for that add.
                    progressBar.visibility = View.GONE
                }
                btnAddToList.isEnabled = true
            }

            override fun onFailure(call: Call<Booking>, t: Throwable) {
                showFailToast(this@BookingServiceActivity, getString(R.string.connect_error))
                btnAddToList.isEnabled = true
                progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * Flattens ordersBooking into form-style keys: the first order yields bookings[0][idStudent],
     * bookings[0][period] and so on. Each index gets the same seven fields. The range fields are
     * added to every index when the condition below holds.
     */
    private fun insertBookings() {
        val bookings = HashMap<String, String>()

        ordersBooking.forEachIndexed { index, order ->
            bookings["bookings[$index][idStudent]"] = order.idStudent.toString()
            bookings["bookings[$index][period]"] = order.typeDate
            bookings["bookings[$index][date]"] = order.date
            bookings["bookings[$index][postcode]"] = order.postcode
            bookings["bookings[$index][idRoute]"] = order.idRoute.toString()
            bookings["bookings[$index][idStop]"] = order.idStop.toString()
            bookings["bookings[$index][days]"] = order.weekDays

            if (dateStart.isNotEmpty() && dateType == "4") {
                bookings["bookings[$index][dateStart]"] = dateStart
                bookings["bookings[$index][dateEnd]"] = dateEnd
            }
        }

        val api = this.buildApiClient()
        val call = api?.postInsertBookingParent(bookings)

        call?.enqueue(object : Callback<ResponseBooking> {
            override fun onFailure(call: Call<ResponseBooking>, t: Throwable) {
                showFailToast(this@BookingServiceActivity, getString(R.string.connect_error))
            }

            override fun onResponse(
                call: Call<ResponseBooking>,
                response: Response<ResponseBooking>
            ) {
                // Only successful replies are acted on; any other status leaves the screen open
                // with no message.
                if (response.isSuccessful) {

                    // For these idSchool values the reply's daysCalendar decides the outcome; for
                    // any other school a success toast is shown and the screen closes.
                    if (BuildConfig.idSchool == 28 || BuildConfig.idSchool == 11 || BuildConfig.idSchool == 37
                        || BuildConfig.idSchool == -1 || BuildConfig.idSchool == 45 || BuildConfig.idSchool == 48
                    ) {
                        // A null body or a null daysCalendar throws here.
                        if (response.body()?.daysCalendar?.isNotEmpty() ?: throw NullPointerException()) {
                            response.body()?.daysCalendar?.forEach {
                                // Only the entry whose student matches the first entry gets true.
                                // Later dialogs open above earlier ones, so that popup is the last
                                // one left, and closing it finishes the activity.
                                if (response.body()?.daysCalendar?.first()?.idStudent == it.idStudent) {
                                    showPopUpWithDates(it, true)
                                } else {
                                    showPopUpWithDates(it, false)
                                }

                            }
                        } else {
                            showSuccessToast(
                                this@BookingServiceActivity,
                                "Booking request confirmed"
                            )
                            finish()
                        }
                    } else {
                        showSuccessToast(
                            this@BookingServiceActivity,
                            getString(R.string.booking_done)
                        )
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Shows a full-screen list of one student's returned days through DaysAdapter. The title
     * carries the student's name.
     */
    private fun showPopUpWithDates(studentDays: StudentDays, isLastStudent: Boolean) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_show_days)

        dialog.findViewById<TextView>(R.id.lblTitle).text = "Alert for " + studentDays.name
        dialog.recyDays.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        dialog.recyDays.adapter = DaysAdapter(
            context = this,
            studentDays = studentDays,
            daysList = studentDays.days,
            layout = R.layout.item_day_booking,
            holder = ViewHolderImplDays::class.java
        )
        dialog.findViewById<Button>(R.id.btnOk).setOnClickListener {
            dialog.dismiss()
        }

        // The dismiss listener ends the screen only for the popup flagged true; the others just
        // close.
        dialog.setOnDismissListener {
            if (isLastStudent) {
                finish()
            }
        }

        // Not cancelable, so back and outside taps do nothing and btnOk is the only way out.
        dialog.setCancelable(false)
        dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * The range is cleared on every opening. btnAssign, the only way to close this non-cancelable
     * dialog, sets dateStart again.
     */
    private fun showChooseDates() {
        dateStart = ""
        dateEnd = "0000-00-00"

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_choose_date)

        // Same pattern as simplePretty, so btnAssign can parse what the listeners write.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        // Picking a start date stores it in startDayCalendar and shows it.
        startDate = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            startDayCalendar.set(Calendar.YEAR, year)
            startDayCalendar.set(Calendar.MONTH, month)
            startDayCalendar.set(Calendar.DAY_OF_MONTH, day)
            dialog.spnStartDateChooseDatesSbt.text = sdf.format(startDayCalendar.time)
            // Picking a start date also fills the end field from endDayCalendar, moved up to the
            // start when it lies before it. After that the open-ended branch in btnAssign no
            // longer applies.
            if (endDayCalendar.before(startDayCalendar)) endDayCalendar.time = startDayCalendar.time
            dialog.spnEndDateChangeRouteSbt.text = sdf.format(endDayCalendar.time)
        }

        // Picking an end date stores it in endDayCalendar and rewrites both fields.
        endDate = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            endDayCalendar.set(Calendar.YEAR, year)
            endDayCalendar.set(Calendar.MONTH, month)
            endDayCalendar.set(Calendar.DAY_OF_MONTH, day)
            dialog.spnStartDateChooseDatesSbt.text = sdf.format(startDayCalendar.time)
            dialog.spnEndDateChangeRouteSbt.text = sdf.format(endDayCalendar.time)
        }

        // Only the start field is filled here. The end field gets text only from a date pick, and
        // btnAssign's open-ended branch relies on that.
        dialog.spnStartDateChooseDatesSbt.text = sdf.format(startDayCalendar.time)

        dialog.spnStartDateChooseDatesSbt.setOnClickListener {
            val datePicker = DatePickerDialog(
                this, R.style.AppThemeDatePicker,
                startDate,
                startDayCalendar.get(Calendar.YEAR),
                startDayCalendar.get(Calendar.MONTH),
                startDayCalendar.get(Calendar.DAY_OF_MONTH)
            )
            // The floor is the current start calendar, which keeps the last pick, so once a start
            // is chosen a later opening cannot go earlier than it.
            datePicker.datePicker.minDate = startDayCalendar.timeInMillis
            datePicker.show()
        }

        dialog.spnEndDateChangeRouteSbt.setOnClickListener {
            val datePicker = DatePickerDialog(
                this, R.style.AppThemeDatePicker,
                endDate,
                endDayCalendar.get(Calendar.YEAR),
                endDayCalendar.get(Calendar.MONTH),
                endDayCalendar.get(Calendar.DAY_OF_MONTH)
            )
            // The end picker cannot go earlier than the chosen start.
            datePicker.datePicker.minDate = startDayCalendar.timeInMillis
            datePicker.show()
        }

        // dateStart always comes from the start field. dateEnd is overwritten only when the end
        // field has text; otherwise it keeps the value set on opening and the label reads as
        // open-ended.
        dialog.btnAssign.setOnClickListener {
            dateStart = simpleDB.format(simplePretty.parse(dialog.spnStartDateChooseDatesSbt.text.toString()))
            if (dialog.spnEndDateChangeRouteSbt.text.isNotEmpty()) {
                lblFromTo.text = String.format(
                    "From %s to %s", dialog.spnStartDateChooseDatesSbt.text.toString(),
                    dialog.spnEndDateChangeRouteSbt.text.toString()
                )
                dateEnd = simpleDB.format(simplePretty.parse(dialog.spnEndDateChangeRouteSbt.text.toString()))
            } else {
                lblFromTo.text =
                    String.format(
                        "From %s to the end of the current term",
                        dialog.spnStartDateChooseDatesSbt.text.toString()
                    )
            }
            dialog.dismiss()
        }

        dialog.setCancelable(false)
        dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    /**
     * Appends ticked days in Monday-to-Friday order with commas only between them. Monday and
     * Wednesday ticked give "monday,wednesday"; none ticked leaves "".
     */
    fun checkWeekDays() {
        days = ""
        if (chkMondayChangeRouteSbt.isChecked) {
            days += (if (days.isEmpty()) "monday" else ",monday")
        }

        if (chkTuesdayChangeRouteSbt.isChecked) {
            days += (if (days.isEmpty()) "tuesday" else ",tuesday")
        }

        if (chkWednesdayChangeRouteSbt.isChecked) {
            days += (if (days.isEmpty()) "wednesday" else ",wednesday")
        }

        if (chkThursdayChangeRouteSbt.isChecked) {
            days += (if (days.isEmpty()) "thursday" else ",thursday")
        }

        if (chkFridayChangeRouteSbt.isChecked) {
            days += (if (days.isEmpty()) "friday" else ",friday")
        }
    }

    /**
     * Builds the route search dialog. Its MapView is hosted in a dialog rather than the activity,
     * so its lifecycle calls are forwarded by hand. getMapAsync later hands the map to onMapReady,
     * which stores it in gmap.
     */
    private fun showDialogSelectRoute() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_select_route)

        val imgClose = dialog.findViewById<ImageView>(R.id.imgClose)
        val txtPostcode = dialog.findViewById<EditText>(R.id.txtPostCode)
        val btnSearch = dialog.findViewById<Button>(R.id.btnSearch)
        val recyRoutes = dialog.findViewById<RecyclerView>(R.id.recyRoutes)
        mapViewActivity = dialog.findViewById<MapView>(R.id.mapView)
        val progressBar = dialog.findViewById<ProgressBar>(R.id.progressBar)
        val mLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        recyRoutes.layoutManager = mLayoutManager
        recyRoutes.addItemDecoration(
            DividerItemDecoration(
                this,
                mLayoutManager.orientation
            )
        )

        // Initialises the Maps SDK before the MapView is used.
        MapsInitializer.initialize(this)

        // The dialog's own saved-state bundle is passed as the MapView state.
        mapViewActivity.onCreate(dialog.onSaveInstanceState())
        mapViewActivity.onResume()
        mapViewActivity.getMapAsync(this)
        // The dialog's map goes with it.
        dialog.setOnDismissListener {
            dialog.findViewById<MapView>(R.id.mapView).apply { onPause(); onDestroy() }
        }

        imgClose.setOnClickListener {
            dialog.dismiss()
        }
        // The search handler gets the activity and the dialog's views so it can fill the list and
        // draw results.
        btnSearch.setOnClickListener(
            SearchRoutesListener(
                activity = this,
                txtPostcode = txtPostcode,
                progressBar = progressBar,
                recyclerView = recyRoutes,
                dialog = dialog
            )
        )

        dialog.show()
        // Here the window sizes are set after show, whereas the other dialogs set them before.
        dialog.window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Hides the map when routesNear is empty. Otherwise it clears old markers, binds a new
     * RoutesAdapter over routesNear, and adds one marker per route titled "route - stop". Markers
     * are skipped while gmap is null.
     */
    fun drawRoutes(recyRoutes: RecyclerView, dialog: Dialog) {
        if (routesNear.isEmpty()) {
            mapViewActivity.visibility = View.GONE
        } else {
            mapViewActivity.visibility = View.VISIBLE
        }

        gmap?.clear()

        mAdapter = RoutesAdapter(
            activity = this,
            dialog = dialog,
            data = routesNear,
            layout = R.layout.item_exam,
            holder = ViewHolderImpl::class.java
        )

        recyRoutes.adapter = mAdapter

        routesNear.forEach {
            gmap?.addMarker(
                MarkerOptions().position(LatLng(it.latitude, it.longitude))
                    .title("${it.route} - ${it.stop}")
            )
        }
    }

    /**
     * Asks the server which weekdays the selected child already has on the chosen route and ticks
     * those boxes. It does nothing when no routes are loaded. childSelected must be a real index
     * here; the idSchool 28 spinner, its only caller, never sets -1.
     */
    fun getWeekdaysAssignments() {
        if (routesNear.isNotEmpty()) {
            val api = this.buildApiClient()
            val call = api?.getActualAssign(
                routesNear[indexRouteSelection].idRoute,
                childs[childSelected].idStudent
            )
            call?.enqueue(object : Callback<ArrayList<String>> {
                // Network failures are ignored and the checkboxes stay as they are.
                override fun onFailure(call: Call<ArrayList<String>>, t: Throwable) {
                }

                override fun onResponse(
                    call: Call<ArrayList<String>>,
                    response: Response<ArrayList<String>>
                ) {
                    if (response.isSuccessful) {
                        // A null body throws, and an empty list leaves the boxes unchanged.
                        if (response.body()?.isNotEmpty() ?: throw NullPointerException()) {
                            checkDaysFromArray(response.body() ?: throw NullPointerException())
                        }
                    }
                }
            })
        }
    }

    /**
     * Unticks every day, then ticks only the names listed; any unrecognised name is ignored. A
     * list of "monday" and "friday" leaves just those two ticked.
     */
    private fun checkDaysFromArray(weekdays: ArrayList<String>) {
        checkDays(false)

        weekdays.forEach {
            when (it) {
                "monday" -> chkMondayChangeRouteSbt.isChecked = true
                "tuesday" -> chkTuesdayChangeRouteSbt.isChecked = true
                "wednesday" -> chkWednesdayChangeRouteSbt.isChecked = true
                "thursday" -> chkThursdayChangeRouteSbt.isChecked = true
                "friday" -> chkFridayChangeRouteSbt.isChecked = true
            }
        }
    }

    /**
     * Maps specific route ids to availability notes and shows one in an alert; any other id shows
     * nothing.
     */
    fun showMessageRoutes(idRoute: Int) {
        val message = when (idRoute) {
            661 -> "This service is available on Monday mornings only."
            662 -> "This service is available on Friday evenings only."
            673 -> "This service is available on Tuesday to Friday mornings only, please use Route 13 AM for Monday mornings"
            677, 679 -> "This service is available on Monday mornings only."
            678, 680 -> "This service is available on Friday evenings only."
            694, 696 -> "This service is available on Monday and Thursday mornings only."
            695, 697 -> "This service is available on Wednesday and Friday evenings only."
            698 -> "This service is available on Monday mornings only."
            699 -> "This service is available on Friday evenings only."
            700 -> "This chaperoned train service is available on Monday mornings only."
            701 -> "This chaperoned train service is available on Friday evenings only."
            else -> ""
        }

        if (message.isNotEmpty()) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.alert))
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create().show()
        }

    }

    override fun onMapReady(googleMap: GoogleMap?) {
        gmap = googleMap
    }

    /**
     * Loads the user's children; on success it fills childs and builds the child spinner.
     */
    private fun getChildren() {
        val api = this.buildApiClient()
        val call = api?.getChildrenHealthParent()

        call?.enqueue(object : Callback<ArrayList<ChildHealth>> {
            // Every booking is made for a child, so without the children the screen closes.
            override fun onFailure(call: Call<ArrayList<ChildHealth>>, t: Throwable) {
                showFailToast(this@BookingServiceActivity, getString(R.string.connect_error))
                finish()
            }
            override fun onResponse(
                call: Call<ArrayList<ChildHealth>>,
                response: Response<ArrayList<ChildHealth>>
            ) {
                if (response.isSuccessful) {
                    // A successful reply with a null body throws.
                    childs = response.body() ?: throw NullPointerException()
                    setupSpnChilds()
                } else {
                    showFailToast(this@BookingServiceActivity, getString(R.string.connect_error))
                    finish()
                }
            }
        })
    }

    /**
     * Builds the child spinner entries. The local list shadows the childs field, and this.childs
     * is the loaded data. "All" comes first except when idSchool is 28.
     */
    private fun setupSpnChilds() {
        val childs = ArrayList<String>()
        if (BuildConfig.idSchool != 28) {
            childs.add(getString(R.string.all))
        }

        this.childs.forEach {
            childs.add(it.name)
        }

        val adapter =
            ArrayAdapter(this, R.layout.item_spinner, R.id.lblTextSpinner, childs)
        adapter.setDropDownViewResource(R.layout.item_spinner)

        // The listener is set before the adapter. A spinner reports its first entry once laid out,
        // so the selection state follows the shown entry from the start.
        spnSelectChildChangeRouteSbt.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    if (BuildConfig.idSchool != 28) {
                        // With the "all" entry, position 0 maps to -1 and later positions shift
                        // down by one to index childs.
                        childSelected = if (pos == 0) {
                            -1
                        } else {
                            pos - 1
                        }
                    } else {
                        // Without the "all" entry the position indexes childs directly, and each
                        // change reloads that child's weekday ticks.
                        childSelected = pos
                        getWeekdaysAssignments()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

        spnSelectChildChangeRouteSbt.adapter = adapter

        loadRouteTypes()
    }

    private fun checkDays(check: Boolean) {
        chkMondayChangeRouteSbt.isChecked = check
        chkTuesdayChangeRouteSbt.isChecked = check
        chkWednesdayChangeRouteSbt.isChecked = check
        chkThursdayChangeRouteSbt.isChecked = check
        chkFridayChangeRouteSbt.isChecked = check
    }

    /**
     * Applies per-school visibility tweaks, then rebuilds the direction spinner. It runs after the
     * children load and on every radio change, so the tweaks are reapplied each time.
     */
    private fun loadRouteTypes() {
        val arrayTypes: ArrayList<String> = ArrayList()

        if (BuildConfig.idSchool == 48) {
            rb1.text = "Term (Select a route to see the price)"
            rb2.visibility = View.GONE
            rb3.visibility = View.GONE
            rb4.visibility = View.GONE
            clWeekdaysChangeRouteSbt.visibility = View.GONE
        }

        if (BuildConfig.idSchool != 11) lblInfo.visibility = View.GONE

        if (BuildConfig.idSchool == 45) {
            lblStartDateChangeRouteSbt.visibility = View.GONE
            radioGroup.visibility = View.GONE
        }

        if (BuildConfig.idSchool != 28) {

            // Period "2" offers only inbound, "3" only outbound, and any other code offers both.
            when (dateType) {
                "2" -> arrayTypes.add(getString(R.string.inbound_low))
                "3" -> arrayTypes.add(getString(R.string.outbound_low))
                else -> {
                    arrayTypes.add(getString(R.string.inbound_low))
                    arrayTypes.add(getString(R.string.outbound_low))
                }
            }

            val adapter =
                ArrayAdapter(this, R.layout.item_spinner, R.id.lblTextSpinner, arrayTypes)
            adapter.setDropDownViewResource(R.layout.item_spinner)

            spnNewRouteChangeRouteSbt.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    // The choice is made from the entry text, not its position: with dateType "3"
                    // the only entry, at position 0, is outbound and gives 2.
                    routeSelected =
                        if (arrayTypes[pos] == getString(R.string.inbound_low)) {
                            1
                        } else {
                            2
                        }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

            spnNewRouteChangeRouteSbt.adapter = adapter
        } else {
            // For idSchool 28 the period controls stay hidden and two fixed directions are
            // offered; the first maps to 1.
            lblStartDateChangeRouteSbt.visibility = View.GONE
            radioGroup.visibility = View.GONE

            arrayTypes.add("Morning to Oakfield")
            arrayTypes.add("Evening from Oakfield")

            val adapter =
                ArrayAdapter(this, R.layout.item_spinner, R.id.lblTextSpinner, arrayTypes)
            adapter.setDropDownViewResource(R.layout.item_spinner)

            spnNewRouteChangeRouteSbt.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    pos: Int,
                    id: Long
                ) {
                    routeSelected =
                        if (arrayTypes[pos] == "Morning to Oakfield") {
                            1
                        } else {
                            2
                        }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {}
            }

            spnNewRouteChangeRouteSbt.adapter = adapter
        }
    }

    /**
     * Holds the single label of an item_day_booking row, found by the lblTextSpinner id.
     */
    class ViewHolderImplDays(val view: View) : RecyclerView.ViewHolder(view) {
        val lblDate: TextView = view.findViewById(R.id.lblTextSpinner)
    }

    /**
     * Holds a route row's three labels, found by the ids lblTitle, lblDate and lblTime.
     */
    class ViewHolderImpl(val view: View) : RecyclerView.ViewHolder(view) {
        val lblRoute: TextView = view.findViewById(R.id.lblTitle)
        val lblStop: TextView = view.findViewById(R.id.lblDate)
        val lblTime: TextView = view.findViewById(R.id.lblTime)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the checkout request, code 1, finishing with RESULT_OK replaces ordersBooking. The
        // cast requires the extra to be present, since a missing one cannot be cast to the
        // non-null list type.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            ordersBooking =
                data?.getSerializableExtra("orderRoutes") as ArrayList<OrderBooking>
        }
    }
}
