/*
 * Drives BookingServiceActivity under Robolectric against the tracker that AppTest starts, and
 * checks both what the screen shows and what it sends. The helpers follow the screen's own order.
 * open waits for the children list, searchRoutes types a postcode into the route dialog and waits
 * for results, chooseRoute taps a row, and book taps add and waits for the insert. Assertions on
 * requests read the tracker's log through calls and fields, so they check the exact form fields
 * posted.
 */
package com.obvaria.sbt_integration.ui.sbt

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvaria.sbt_integration.AppTest
import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.model.School
import com.obvaria.sbt_integration.model.User
import com.obvaria.sbt_integration.utils.userLogged
import kotlinx.android.synthetic.main.activity_booking_service.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** A tall screen, so that the route dialog lays out every row found under its map. */
@Config(qualifiers = "w400dp-h1200dp")
class BookingServiceActivityTest : AppTest() {
    /**
     * Today in the two forms the tests meet: day/month/year as the screen shows it and
     * year-month-day as the booking fields carry it.
     */
    private val today = SimpleDateFormat("dd/MM/yyyy").format(Date())
    private val todayDB = SimpleDateFormat("yyyy-MM-dd").format(Date())

    private fun open(): BookingServiceActivity {
        val activity = Robolectric.buildActivity(BookingServiceActivity::class.java).setup().get()
        // The children arrive from the server asynchronously; the spinner gets its adapter only
        // once that answer has been handled on the main looper.
        waitFor { activity.spnSelectChildChangeRouteSbt.adapter != null }
        return activity
    }

    private fun entries(spinner: Spinner) = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) }

    private fun searchRoutes(activity: BookingServiceActivity, postcode: String): Dialog {
        activity.txtRouteChangeRouteSbt.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.txtPostCode).setText(postcode)
        dialog.findViewById<Button>(R.id.btnSearch).performClick()
        // The adapter is set by drawRoutes, which SearchRoutesListener calls only after a
        // successful answer, so this also waits for the search to finish.
        waitFor { dialog.findViewById<RecyclerView>(R.id.recyRoutes).adapter != null }
        return dialog
    }

    /** Searches near SW1A and taps the route at that row: 0 is Route 1 AM (10 seats), 2 Route 13 AM (1 seat). */
    private fun chooseRoute(activity: BookingServiceActivity, row: Int) {
        val routes = searchRoutes(activity, "SW1A 9ZZ").findViewById<RecyclerView>(R.id.recyRoutes)
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, hence the
        // tall screen.
        routes.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        idle()
    }

    private fun book(activity: BookingServiceActivity) {
        activity.btnAddToList.performClick()
        waitFor { activity.btnAddToList.isEnabled && calls("postInsertBookingParent").isNotEmpty() }
    }

    @Test
    fun opensWithTheParentsChildrenAndBothDirections() {
        val activity = open()
        // All comes first, then the three children the tracker returns. Later tests use index 1
        // and 2 for single children, and index 2 is sent as student 102.
        assertEquals(listOf("All", "Emma Taylor", "Oliver Taylor", "Mia Taylor"), entries(activity.spnSelectChildChangeRouteSbt))
        assertEquals(listOf("inbound", "outbound"), entries(activity.spnNewRouteChangeRouteSbt))
        assertEquals(today, activity.spnStartDateChangeRouteSbt.text.toString())
    }

    @Test
    fun speaksTheTitleWhenTheAccessibilitySettingIsOn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES", 0).edit()
            .putBoolean("ACCESSIBILITY_SCREEN_TITTLE_VOICE", true).commit()
        open()
        val speaker = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The test fires the init listener with SUCCESS itself, and textToVoice speaks only from
        // inside that callback.
        speaker.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals("Booking Service", speaker.lastSpokenText)
    }

    @Test
    fun aStudentGetsNoChildOrDateFieldAndIsAskedForDatesAtOnce() {
        // The permission string equals UserTypes.STUDENT's type, which sends the screen down the
        // student path.
        userLogged = User("student", arrayListOf(School(51.5, -0.14)))
        val activity = open()
        assertEquals(View.GONE, activity.clChildChangeRouteSbt.visibility)
        assertEquals(View.GONE, activity.lblStartDateChangeRouteSbt.visibility)
        assertEquals(View.GONE, activity.radioGroup.visibility)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAssign).isShown)
    }

    @Test
    fun bookingTypesChangeTheDirectionsOffered() {
        val activity = open()
        // Each booking type radio narrows the direction spinner: rb2 to inbound only, rb3 to
        // outbound only, and rb1 back to both.
        activity.rb2.performClick()
        assertEquals(listOf("inbound"), entries(activity.spnNewRouteChangeRouteSbt))
        activity.rb3.performClick()
        assertEquals(listOf("outbound"), entries(activity.spnNewRouteChangeRouteSbt))
        activity.rb1.performClick()
        assertEquals(listOf("inbound", "outbound"), entries(activity.spnNewRouteChangeRouteSbt))
    }

    @Test
    fun theDatesTypeAsksForARangeThatIsSentWithTheBookings() {
        val activity = open()
        // rb4 opens the range dialog; assigning without picking leaves the start at today and the
        // end at the end of term.
        activity.rb4.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnAssign).performClick()
        assertEquals("From $today to the end of the current term", activity.lblFromTo.text.toString())

        activity.spnSelectChildChangeRouteSbt.setSelection(1, false)
        chooseRoute(activity, 0)
        book(activity)
        val sent = calls("postInsertBookingParent").single()
        // With the range type, each booking carries dateStart and dateEnd fields, and the start is
        // today in the server's form.
        assertTrue(sent, sent.contains("bookings[0][dateStart]=$todayDB"))
        assertTrue(sent, sent.contains("bookings[0][dateEnd]=0000-00-00"))
    }

    /** On a new screen, picks a week from today in the range dialog's field given and assigns: the date picked and the range shown. */
    private fun assignRangePicking(field: Int): Pair<String, String> {
        val activity = open()
        activity.lblFromTo.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(field).performClick()
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }
        pick(date)
        dialog.findViewById<Button>(R.id.btnAssign).performClick()
        return SimpleDateFormat("dd/MM/yyyy").format(date.time) to activity.lblFromTo.text.toString()
    }

    @Test
    fun aRangeWithAnEndDateReadsFromTo() {
        val (end, range) = assignRangePicking(R.id.spnEndDateChangeRouteSbt)
        assertEquals("From $today to $end", range)
    }

    @Test
    fun aLaterStartWithNoEndChosenNeverEndsBeforeIt() {
        val (start, range) = assignRangePicking(R.id.spnStartDateChooseDatesSbt)
        // With no end chosen, the end shown follows the later start to the same day.
        assertEquals("From $start to $start", range)
    }

    private fun pick(date: Calendar) {
        // The latest dialog is the picker the field just opened. updateDate sets the date, the
        // positive button fires the picker's listener, and idle runs whatever that listener posts.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun theStartDateFieldShowsTheDatePicked() {
        val activity = open()
        activity.spnStartDateChangeRouteSbt.performClick()
        pick(Calendar.getInstance().apply { set(2027, Calendar.FEBRUARY, 3) })
        assertEquals("03/02/2027", activity.spnStartDateChangeRouteSbt.text.toString())
    }

    @Test
    fun theRouteDialogListsRoutesNearThePostcodeAndATapChoosesOne() {
        val activity = open()
        // The postcode is typed lower case and without its space. SearchRoutesListener sends it
        // unchanged, and the tracker still returns three routes.
        val dialog = searchRoutes(activity, "sw1a9zz")
        val routes = dialog.findViewById<RecyclerView>(R.id.recyRoutes)
        assertEquals(3, routes.adapter!!.itemCount)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.mapView).visibility)
        val row = routes.findViewHolderForAdapterPosition(2) as BookingServiceActivity.ViewHolderImpl
        assertEquals("Market Square", row.lblStop.text.toString())
        assertEquals("07:30", row.lblTime.text.toString())

        row.itemView.performClick()
        idle()
        // RoutesAdapter joins route and stop with a spaced dash and then dismisses its dialog. The
        // latest dialog afterwards holds the chosen route's message, asked for through
        // showMessageRoutes.
        assertEquals("Route 13 AM - Market Square", activity.txtRouteChangeRouteSbt.text.toString())
        assertFalse(dialog.isShowing)
        assertEquals("This service is available on Monday mornings only.",
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun aPostcodeWithNoRoutesHidesTheMap() {
        // No routes still yields an adapter, an empty one, since a null body or an empty list both
        // reach drawRoutes as an empty list.
        val dialog = searchRoutes(open(), "ZZ9 9ZZ")
        assertEquals(0, dialog.findViewById<RecyclerView>(R.id.recyRoutes).adapter!!.itemCount)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.mapView).visibility)
    }

    @Test
    fun addingNeedsARouteAndSomeDay() {
        val activity = open()
        activity.btnAddToList.performClick()
        assertEquals("You must select a route", latestToast())

        chooseRoute(activity, 0)
        // Once a route is chosen, unchecking all five weekdays gives the day toast. The last check
        // proves that neither refusal posted anything, not even a price request.
        listOf(activity.chkMondayChangeRouteSbt, activity.chkTuesdayChangeRouteSbt, activity.chkWednesdayChangeRouteSbt,
            activity.chkThursdayChangeRouteSbt, activity.chkFridayChangeRouteSbt).forEach { it.isChecked = false }
        activity.btnAddToList.performClick()
        assertEquals("You must select some day", latestToast())
        assertTrue(tracker.log.none { it.startsWith("post") })
    }

    @Test
    fun bookingAllChildrenPricesEachAndConfirms() {
        val activity = open()
        chooseRoute(activity, 0)
        // With All selected, the screen asks for one price per child, three in all, and then sends
        // the three bookings together as one insert.
        book(activity)
        waitFor { activity.isFinishing }
        assertEquals(3, calls("postCalculatePriceBookingParent").size)
        val sent = calls("postInsertBookingParent").single()
        // the three prices come back in any order, and each order is added as its price comes
        assertEquals(setOf("101", "102", "103"), fields(sent).filter { it.contains("[idStudent]") }.map { it.substringAfter("=") }.toSet())
        assertEquals("Booking request confirmed", latestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun bookingsWithoutSeatsShowOnePopupPerStudent() {
        val activity = open()
        // Row 2 has a single seat, so booking all three children there leaves two without one. The
        // insert's answer lists their days, and the screen opens one popup per student.
        chooseRoute(activity, 2)
        book(activity)
        // The route dialog and its message account for two dialogs, so more than three means the
        // popups have appeared.
        waitFor { ShadowDialog.getShownDialogs().size > 3 }
        val popups = ShadowDialog.getShownDialogs().filter { it.findViewById<View>(R.id.recyDays) != null }
        assertEquals(listOf("Alert for Oliver Taylor", "Alert for Mia Taylor"),
            popups.map { it.findViewById<TextView>(R.id.lblTitle).text.toString() })
        assertFalse(activity.isFinishing)
        // Closing the second popup alone keeps the screen open; it finishes only once both are
        // dismissed, in either order.
        popups[1].findViewById<Button>(R.id.btnOk).performClick()
        idle()
        assertFalse(activity.isFinishing)
        popups[0].findViewById<Button>(R.id.btnOk).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNoChildrenFromTheServerTheScreenSaysSoAndCloses() {
        // pointAt with no port aims the app at a loopback port that nothing listens on, so the
        // children request fails, and the screen toasts the connection error and finishes.
        pointAt()
        val activity = Robolectric.buildActivity(BookingServiceActivity::class.java).setup().get()
        waitFor { activity.isFinishing }
        assertEquals("Could not connect to the server", latestToast())
    }

    @Test
    fun anAddAfterAFailedInsertSendsOnlyItsOwnBooking() {
        val activity = open()
        // The busy loop only sleeps and never runs the main looper, so the price answer has not
        // been handled yet when the app is redirected below.
        activity.spnSelectChildChangeRouteSbt.setSelection(1, false)
        chooseRoute(activity, 0)
        activity.btnAddToList.performClick()
        // the price comes back, and then the insert finds no server
        repeat(250) { if (calls("postCalculatePriceBookingParent").isEmpty()) Thread.sleep(20) }
        // buildApiClient reads the preference per request, so the insert that follows the price
        // answer goes to the dead port and fails with the connection toast.
        pointAt()
        waitFor { latestToast() == "Could not connect to the server" }

        // After switching back, single shows that the failed insert never reached the tracker. The
        // filtered set shows the new insert holds only index 0, for student 102 at stop 12, so the
        // failed order was not kept.
        pointAt(server.address.port)
        activity.spnSelectChildChangeRouteSbt.setSelection(2, false)
        chooseRoute(activity, 1)
        book(activity)
        val sent = fields(calls("postInsertBookingParent").single())
        assertEquals(setOf("bookings[0][idStudent]=102", "bookings[0][idStop]=12"), sent.filter { it.contains("idStudent") || it.contains("idStop") }.toSet())
    }

    @Test
    fun oneChildsBookingSendsEveryFormFieldWithTheDaysChecked() {
        // Child index 2 on row 1, with Tuesday and Thursday unchecked while the other three
        // weekdays stay checked.
        val activity = open()
        activity.spnSelectChildChangeRouteSbt.setSelection(2, false)
        chooseRoute(activity, 1)
        activity.chkTuesdayChangeRouteSbt.isChecked = false
        activity.chkThursdayChangeRouteSbt.isChecked = false
        book(activity)
        assertEquals(1, calls("postCalculatePriceBookingParent").size)
        // The set must match exactly: seven fields for one booking, the checked days lower case
        // and comma-joined in week order, today's date in the server's form and the postcode as
        // searched.
        assertEquals(setOf("bookings[0][idStudent]=102", "bookings[0][period]=1", "bookings[0][date]=$todayDB",
            "bookings[0][postcode]=SW1A 9ZZ", "bookings[0][idRoute]=1", "bookings[0][idStop]=12",
            "bookings[0][days]=monday,wednesday,friday"), fields(calls("postInsertBookingParent").single()))
    }
}
