/*
 * Shows the route orders passed in through the intent as a list with a running total, and lets the
 * user delete rows or confirm them. On confirm, every order is flattened into indexed form fields
 * and posted for a seat check. An empty answer opens the payment screen. Returned route ids are
 * kept in idRoutesNoCapacity, and the list is redrawn to highlight those routes. Both the close
 * button and the back press hand the possibly shortened list back as the result. setupRecycler
 * runs before drawOrders because the layout manager is set only there.
 */
package com.obvaria.sbt_integration.ui.sbt

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.model.OrderBooking
import com.obvaria.sbt_integration.ui.PaymentActivity
import com.obvaria.sbt_integration.utils.buildApiClient
import com.obvaria.sbt_integration.utils.showFailToast

import es.alesagal.recycleradapter.RecyclerAdapter

import kotlinx.android.synthetic.main.activity_go_checkout.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GoCheckoutActivity : AppCompatActivity() {
    /**
     * Replaced by a fresh adapter on each drawOrders call, so every row is bound again.
     */
    private lateinit var mAdapter: RecyclerAdapter<ViewHolderImpl>
    /**
     * Reset to 0 by drawOrders and recomputed while rows bind; it is sent as the "price" extra to
     * the payment screen.
     */
    var totalPrice: Double = 0.0
    var ordersBooking = arrayListOf<OrderBooking>()
    /**
     * Both currency fields take the values of whichever row was bound last, and are forwarded to
     * payment unchanged.
     */
    var currency = ""
    var currencySymbol = ""
    /**
     * Route ids the server reported as full; row binding reads this list to choose the highlight
     * colour.
     */
    var idRoutesNoCapacity = arrayListOf<Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_go_checkout)

        // This same list object is edited in place by the delete buttons and returned to the
        // caller on exit.
        ordersBooking = intent.getSerializableExtra("orderRoutes") as ArrayList<OrderBooking>

        setupRecycler()
        drawOrders()

        imgClose.setOnClickListener {
            // The result carries RESULT_OK even when no order was removed.
            Intent().apply {
                putExtra("orderRoutes", ordersBooking)
                setResult(Activity.RESULT_OK, this)
            }
            finish()
        }

        // An empty list binds no rows, so the adapter never writes the total label and it is set
        // here instead.
        if(ordersBooking.isEmpty()){
            lblPriceTotal.text = "Total: 0.0"
        }

        btnConfirm.setOnClickListener {
            if (ordersBooking.isNotEmpty()) {
                val params = HashMap<String,String>()

                // For two orders this produces fourteen keys, from bookings[0][idStudent] through
                // bookings[1][days].
                for((index,order) in ordersBooking.withIndex()){
                    params.apply {
                        put("bookings[$index][idStudent]",order.idStudent.toString())
                        put("bookings[$index][period]",order.typeDate)
                        put("bookings[$index][date]",order.date)
                        put("bookings[$index][postcode]",order.postcode)
                        put("bookings[$index][idRoute]",order.idRoute.toString())
                        put("bookings[$index][idStop]",order.idStop.toString())
                        put("bookings[$index][days]",order.weekDays)
                    }
                }

                // Because of the safe call, when buildApiClient returns null no request is sent
                // and no message is shown.
                val call = this@GoCheckoutActivity.buildApiClient()?.postCheckCapacityPayment(params)

                call?.enqueue(object : Callback<ArrayList<Int>> {
                    override fun onResponse(call: Call<ArrayList<Int>>, response: Response<ArrayList<Int>>) {
                        if (response.isSuccessful) {
                            // An empty list means no route lacks seats; the payment screen then
                            // gets the fixed values "free" and 1 for code and idBuy.
                            if (response.body()!!.isEmpty()) {
                                Intent(this@GoCheckoutActivity, PaymentActivity::class.java).also {
                                    it.putExtra("price", totalPrice)
                                    it.putExtra("currency", currency)
                                    it.putExtra("currencySymbol", currencySymbol)
                                    it.putExtra("code", "free")
                                    it.putExtra("idBuy", 1)
                                    it.putExtra("orderBookings", ordersBooking)
                                    startActivity(it)
                                }
                            } else {
                                // Clearing first means only routes from the latest answer stay
                                // highlighted.
                                idRoutesNoCapacity.clear()
                                idRoutesNoCapacity.addAll(response.body()!!)
                                showFailToast(this@GoCheckoutActivity, "There are no seats available for any chosen route")
                                // Rebuilding the adapter rebinds every row, so the new highlight
                                // colours show up.
                                drawOrders()
                            }
                        } else {
                            // A non-2xx status gets the same message as a network failure.
                            showFailToast(this@GoCheckoutActivity, getString(R.string.connect_error))
                        }
                    }

                    override fun onFailure(call: Call<ArrayList<Int>>, t: Throwable) {
                        showFailToast(this@GoCheckoutActivity, getString(R.string.connect_error))
                    }

                })
            }
            else {
                showFailToast(this, getString(R.string.you_must_select_route))
            }

        }
    }

    fun drawOrders(){
        totalPrice = 0.0
        mAdapter = object : RecyclerAdapter<ViewHolderImpl>(ordersBooking, R.layout.item_order_checkout, ViewHolderImpl::class.java){
            override fun onBindViewHolder(holder: ViewHolderImpl, position: Int) {
                holder.lblChild.text = ordersBooking[position].child
                holder.lblData.text = if (ordersBooking[position].typeDate == "date")
                    String.format(getString(R.string.route_in_stop_per),
                        ordersBooking[position].route, ordersBooking[position].stop)
                else
                    String.format(getString(R.string.route_in_stop_per),
                        ordersBooking[position].route, ordersBooking[position].stop)

                currency = ordersBooking[position].currency
                currencySymbol = ordersBooking[position].currencySymbol

                // A pound symbol goes before the amount, so 12.5 shows as "£12.50"; any other
                // symbol follows it, as in "12.50 €".
                holder.lblPrice.text = if (ordersBooking[position].currencySymbol == "\u00a3")
                    String.format("%s%.2f", "\u00a3", ordersBooking[position].price)
                else
                    String.format("%.2f %s", ordersBooking[position].price, ordersBooking[position].currencySymbol)
                // Only the rows on screen get bound, and again on each scroll, so the total is
                // summed over the whole list.
                totalPrice = ordersBooking.sumOf { it.price }
                // The total label uses the symbol of the row being bound, placed by the same rule
                // as the row price.
                findViewById<TextView>(R.id.lblPriceTotal).text = if (ordersBooking[position].currencySymbol == "\u00a3")
                    String.format("%s %s%.2f", getString(R.string.total), "\u00a3", totalPrice)
                else
                    String.format("%s %.2f %s", getString(R.string.total), totalPrice, ordersBooking[position].currencySymbol)

                holder.imgDelete.setOnClickListener {
                    // Removing by the bound position and then rebinding the rows works the total
                    // out again.
                    ordersBooking.removeAt(position)
                    totalPrice = 0.0
                    // After the last row is deleted no row binds, so the label is reset here
                    // directly.
                    if(ordersBooking.isEmpty())
                        lblPriceTotal.text = "Total: 0.0"
                    notifyDataSetChanged()
                }

                // Routes reported without free seats are highlighted
                if (idRoutesNoCapacity.contains(ordersBooking[position].idRoute))
                    // This fixed colour marks a full route; every other row is reset to white
                    // because views are reused between rows.
                    holder.itemNote.setBackgroundColor(Color.parseColor("#F4C7AF"))
                else
                    holder.itemNote.setBackgroundColor(getColor(R.color.white))
            }
        }
        recyOrder.adapter = mAdapter
    }

    private fun setupRecycler() {
        // Vertical and not reversed, so the orders appear in list order from the top.
        val linearLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyOrder.layoutManager = linearLayoutManager
        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
        recyOrder.addItemDecoration(dividerItemDecoration)
    }

    /**
     * Mirrors the close button, so either way of leaving returns the edited list.
     */
    override fun onBackPressed() {

        Intent().apply {
            putExtra("orderRoutes", ordersBooking)
            setResult(Activity.RESULT_OK, this)
        }

        finish()
    }

    /**
     * Looks up the five views once for each row view; the property names differ from the layout
     * ids they read.
     */
    class ViewHolderImpl(val view: View) : RecyclerView.ViewHolder(view) {
        val lblChild: TextView = view.findViewById(R.id.lblNoteTittle)
        val lblData: TextView = view.findViewById(R.id.lblNoteTeacher)
        val imgDelete: ImageView = view.findViewById(R.id.imgDelete)
        val lblPrice: TextView = view.findViewById(R.id.lblNoteDate)
        val itemNote: ConstraintLayout = view.findViewById(R.id.itemNote)
    }
}
