/*
 * Runs when the route dialog's search button is tapped: it reads the postcode, shows the progress
 * bar and asks the server, through buildApiClient, for routes near it in the direction the
 * activity holds in routeSelected. The answer arrives on the main thread and hides the progress
 * bar. When the answer is successful, the routes and the searched postcode are stored on the
 * activity before drawRoutes fills the dialog's list. A failed connection hides the bar and shows
 * an error toast, leaving the activity's earlier routes and postcode untouched.
 */
package com.obvaria.sbt_integration.ui.sbt

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.obvaria.sbt_integration.R
import com.obvaria.sbt_integration.model.RouteBooking
import com.obvaria.sbt_integration.utils.buildApiClient
import com.obvaria.sbt_integration.utils.showFailToast
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Search in the route dialog: asks for the routes near the postcode typed, in the direction chosen
 * on the screen, and hands them to the activity to list and mark on the map.
 */
class SearchRoutesListener(
    private val activity: BookingServiceActivity,
    private val txtPostcode: EditText,
    private val progressBar: ProgressBar,
    private val recyclerView: RecyclerView,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val postcode = txtPostcode.text.toString()
        progressBar.visibility = View.VISIBLE

        val call = activity.buildApiClient()?.getRoutesNearPostcode(postcode, activity.routeSelected)
        call?.enqueue(object : Callback<ArrayList<RouteBooking>> {
            override fun onResponse(call: Call<ArrayList<RouteBooking>>, response: Response<ArrayList<RouteBooking>>) {
                progressBar.visibility = View.GONE
                if (response.isSuccessful) {
                    // A successful answer with no body becomes an empty list, so drawRoutes always
                    // receives a list, possibly empty.
                    activity.routesNear = response.body() ?: ArrayList()
                    activity.currentPostcode = postcode
                    activity.drawRoutes(recyclerView, dialog)
                }
            }

            override fun onFailure(call: Call<ArrayList<RouteBooking>>, t: Throwable) {
                progressBar.visibility = View.GONE
                showFailToast(activity, activity.getString(R.string.connect_error))
            }
        })
    }
}
