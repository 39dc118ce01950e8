/*
 * Takes payment for a list of orders passed in by intent and posts them to the server as one
 * booking insert, but only after a successful charge. onCreate reads the price, currency symbol
 * and order list from the extras, shows the formatted amount and wires the pay button to
 * PaymentProvider.charge. insertBookings turns every order into indexed form fields and sends them
 * through buildApiClient. A successful answer shows the done toast and finishes the screen; a
 * connection failure shows an error toast and leaves the screen open for another try.
 */
package com.obvaria.sbt_integration.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import billing.PaymentProvider
import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.model.OrderBooking
import com.obvaria.sbt_integration.model.ResponseBooking
import com.obvaria.sbt_integration.utils.buildApiClient
import com.obvaria.sbt_integration.utils.showFailToast
import com.obvaria.sbt_integration.utils.showSuccessToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the payment for the checked-out bookings and, once paid, sends them to the server.
 */
class PaymentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)

        // A missing price extra reads as 0.0 and a missing symbol as empty, which takes the else
        // branch below and shows the amount followed by a lone space.
        val price = intent.getDoubleExtra("price", 0.0)
        val currencySymbol = intent.getStringExtra("currencySymbol") ?: ""
        // The caller must put an ArrayList of OrderBooking under this key; the cast is unchecked,
        // and a missing extra makes it throw.
        val ordersBooking = intent.getSerializableExtra("orderBookings") as ArrayList<OrderBooking>

        // The pound sign goes before the amount, any other symbol after it, as on the checkout.
        findViewById<TextView>(R.id.lblAmount).text = if (currencySymbol == "\u00a3")
            // Two decimals either way: 15.5 with the pound sign shows as £15.50, while 3.0 with
            // any other symbol, say €, shows as 3.00 €.
            String.format("%s%.2f", currencySymbol, price)
        else
            String.format("%.2f %s", price, currencySymbol)

        findViewById<Button>(R.id.btnPay).setOnClickListener {
            if (PaymentProvider.charge(price)) {
                insertBookings(ordersBooking)
            } else {
                showFailToast(this, "The payment was not completed")
            }
        }
    }

    private fun insertBookings(ordersBooking: ArrayList<OrderBooking>) {
        // Each order becomes seven form fields keyed by its list index, so two orders run from
        // bookings[0][idStudent] to bookings[1][days]; price, currency and display names are not
        // sent.
        val bookings = HashMap<String, String>()
        ordersBooking.forEachIndexed { index, order ->
            bookings["bookings[$index][idStudent]"] = order.idStudent.toString()
            bookings["bookings[$index][period]"] = order.typeDate
            bookings["bookings[$index][date]"] = order.date
            bookings["bookings[$index][postcode]"] = order.postcode
            bookings["bookings[$index][idRoute]"] = order.idRoute.toString()
            bookings["bookings[$index][idStop]"] = order.idStop.toString()
            bookings["bookings[$index][days]"] = order.weekDays
        }

        buildApiClient()?.postInsertBookingParent(bookings)?.enqueue(object : Callback<ResponseBooking> {
            override fun onResponse(call: Call<ResponseBooking>, response: Response<ResponseBooking>) {
                if (response.isSuccessful) {
                    showSuccessToast(this@PaymentActivity, getString(R.string.booking_done))
                    finish()
                }
            }

            override fun onFailure(call: Call<ResponseBooking>, t: Throwable) {
                showFailToast(this@PaymentActivity, getString(R.string.connect_error))
            }
        })
    }
}
