/*
 * Opens PaymentActivity with two orders whose prices add up to the price extra, 12.5 + 3.0 = 15.5,
 * and checks both outcomes of the charge. With PaymentProvider.paid left false, the pay button
 * only toasts a failure and the tracker sees no insert. With it set true, the screen posts one
 * insert carrying both orders and then finishes.
 */
package com.obvaria.sbt_integration.ui

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import billing.PaymentProvider
import com.obvaria.sbt_integration.AppTest
import com.obvaria.sbt_integration.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

class PaymentActivityTest : AppTest() {
    private fun open(): PaymentActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentActivity::class.java)
            .putExtra("price", 15.5).putExtra("currency", "GBP").putExtra("currencySymbol", "\u00a3")
            .putExtra("code", "free").putExtra("idBuy", 1)
            .putExtra("orderBookings", arrayListOf(order(101, 1, 12.5), order(102, 2, 3.0)))
        return Robolectric.buildActivity(PaymentActivity::class.java, intent).setup().get()
    }

    @Test
    fun unpaidSendsNothing() {
        val activity = open()
        // 15.5 with the pound sign shows the symbol first and two decimals.
        assertEquals("\u00a315.50", activity.findViewById<TextView>(R.id.lblAmount).text.toString())
        activity.findViewById<Button>(R.id.btnPay).performClick()
        idle()
        assertEquals("The payment was not completed", latestToast())
        assertEquals(emptyList<String>(), calls("postInsertBookingParent"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paidSendsTheBookingsAndCloses() {
        PaymentProvider.paid = true
        val activity = open()
        activity.findViewById<Button>(R.id.btnPay).performClick()
        // finish runs only in the insert's successful callback, so waiting for isFinishing also
        // waits for the tracker's answer.
        waitFor { activity.isFinishing }
        assertEquals("Booking done", latestToast())
        // single proves exactly one insert was sent. The fields checked are the first order's
        // seven plus the second order's student, which shows that indexes 0 and 1 were both used.
        val sent = fields(calls("postInsertBookingParent").single())
        assertTrue(sent.toString(), sent.containsAll(listOf("bookings[0][idStudent]=101", "bookings[0][idRoute]=1",
            "bookings[0][idStop]=11", "bookings[0][period]=1", "bookings[0][days]=monday,friday",
            "bookings[0][date]=2026-12-15", "bookings[0][postcode]=SW1A 1AA", "bookings[1][idStudent]=102")))
    }
}
