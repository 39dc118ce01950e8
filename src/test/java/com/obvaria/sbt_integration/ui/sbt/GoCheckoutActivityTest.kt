package com.obvaria.sbt_integration.ui.sbt

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.obvaria.sbt_integration.AppTest
import com.obvaria.sbt_integration.model.OrderBooking
import com.obvaria.sbt_integration.ui.PaymentActivity
import kotlinx.android.synthetic.main.activity_booking_service.btnCheckout
import kotlinx.android.synthetic.main.activity_go_checkout.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class GoCheckoutActivityTest : AppTest() {
    private fun open(vararg orders: OrderBooking): GoCheckoutActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), GoCheckoutActivity::class.java)
            .putExtra("orderRoutes", arrayListOf(*orders))
        return Robolectric.buildActivity(GoCheckoutActivity::class.java, intent).setup().get()
    }

    private fun row(activity: GoCheckoutActivity, position: Int) =
        activity.recyOrder.findViewHolderForAdapterPosition(position) as GoCheckoutActivity.ViewHolderImpl

    @Suppress("UNCHECKED_CAST")
    private fun returned(activity: Activity): ArrayList<OrderBooking> {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        return shadowOf(activity).resultIntent.getSerializableExtra("orderRoutes") as ArrayList<OrderBooking>
    }

    @Test
    fun listsTheOrdersWithTheTotalWorkedOutAgainOnEachDelete() {
        val activity = open(order(101, 1, 12.5), order(102, 2, 3.0))
        assertEquals("Child 101", row(activity, 0).lblChild.text.toString())
        assertEquals("Route R1, stop High Street", row(activity, 0).lblData.text.toString())
        assertEquals("\u00a312.50", row(activity, 0).lblPrice.text.toString())
        assertEquals("Total: \u00a315.50", activity.lblPriceTotal.text.toString())

        row(activity, 0).imgDelete.performClick()
        idle()
        assertEquals("Child 102", row(activity, 0).lblChild.text.toString())
        assertEquals("Total: \u00a33.00", activity.lblPriceTotal.text.toString())
        row(activity, 0).imgDelete.performClick()
        idle()
        assertEquals("Total: 0.0", activity.lblPriceTotal.text.toString())
    }

    @Test
    fun aListLongerThanTheScreenIsTotalledOnceWhateverIsScrolled() {
        val activity = open(*Array(20) { order(101 + it, 1 + it % 2, 1.5) })
        activity.recyOrder.scrollToPosition(19)
        idle()
        activity.recyOrder.scrollToPosition(0)
        idle()
        assertEquals("Total: \u00a330.00", activity.lblPriceTotal.text.toString())
        activity.btnConfirm.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(30.0, shadowOf(activity).nextStartedActivity.getDoubleExtra("price", 0.0), 0.001)
    }

    @Test
    fun anySymbolButThePoundFollowsTheAmount() {
        val activity = open(order(101, 662, 12.5, "\u20ac"))
        assertEquals("12.50 \u20ac", row(activity, 0).lblPrice.text.toString())
        assertEquals("Total: 12.50 \u20ac", activity.lblPriceTotal.text.toString())
    }

    @Test
    fun confirmingNoOrdersAsksForARoute() {
        val activity = open()
        assertEquals("Total: 0.0", activity.lblPriceTotal.text.toString())
        activity.btnConfirm.performClick()
        assertEquals("You must select a route", latestToast())
        assertEquals(emptyList<String>(), calls("postCheckCapacityPayment"))
    }

    @Test
    fun confirmingRoutesWithSeatsOpensThePayment() {
        val activity = open(order(101, 1, 12.5), order(102, 2, 3.0))
        activity.btnConfirm.performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(setOf("1", "2"), fields(calls("postCheckCapacityPayment").single())
            .filter { it.contains("[idRoute]") }.map { it.substringAfter("=") }.toSet())

        val payment = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentActivity::class.java.name, payment.component!!.className)
        assertEquals(15.5, payment.getDoubleExtra("price", 0.0), 0.001)
        assertEquals("GBP", payment.getStringExtra("currency"))
        assertEquals("\u00a3", payment.getStringExtra("currencySymbol"))
        assertEquals("free", payment.getStringExtra("code"))
        assertEquals(1, payment.getIntExtra("idBuy", 0))
        assertEquals(2, (payment.getSerializableExtra("orderBookings") as ArrayList<*>).size)
    }

    @Test
    fun confirmingAFullRouteHighlightsItsRows() {
        val activity = open(order(101, 661, 3.0), order(102, 661, 3.0), order(103, 1, 2.5))
        activity.btnConfirm.performClick()
        waitFor { latestToast() != null }
        idle()
        assertEquals("There are no seats available for any chosen route", latestToast())
        val colours = (0..2).map { (row(activity, it).itemNote.background as ColorDrawable).color }
        assertEquals(listOf(Color.parseColor("#F4C7AF"), Color.parseColor("#F4C7AF"), Color.WHITE), colours)
        assertEquals(null, shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun closeAndBackReturnTheEditedListThatTheBookingScreenTakesBack() {
        val closed = open(order(101, 1, 12.5), order(102, 2, 3.0))
        row(closed, 0).imgDelete.performClick()
        idle()
        closed.imgClose.performClick()
        assertEquals(listOf(102), returned(closed).map { it.idStudent })

        val backed = open(order(103, 1, 12.5))
        backed.onBackPressed()
        assertEquals(listOf(103), returned(backed).map { it.idStudent })

        val booking = Robolectric.buildActivity(BookingServiceActivity::class.java).setup().get()
        booking.btnCheckout.performClick()
        val checkout = shadowOf(booking).nextStartedActivityForResult
        shadowOf(booking).receiveResult(checkout.intent, Activity.RESULT_OK, shadowOf(closed).resultIntent)
        booking.btnCheckout.performClick()
        val again = shadowOf(booking).nextStartedActivity.getSerializableExtra("orderRoutes") as ArrayList<*>
        assertEquals(listOf(102), again.map { (it as OrderBooking).idStudent })
    }
}
