/*
 * Shows each route found as a row of route name, stop and time, and makes a tap choose it. The tap
 * stores the row's current adapter position on the activity and writes route and stop as "route -
 * stop" into the activity's route field. It then asks the activity to show that route's message,
 * and only after that dismisses the dialog. Until a row is taken, the search results stay open.
 */
package com.obvaria.sbt_integration.ui.sbt

import android.app.Dialog
import com.obvaria.sbt_integration.BuildConfig
import com.obvaria.sbt_integration.model.RouteBooking
import es.alesagal.recycleradapter.RecyclerAdapter
import kotlinx.android.synthetic.main.activity_booking_service.*

/** The routes found in the route dialog; a tap chooses one for the booking and closes the dialog. */
class RoutesAdapter(
    private val activity: BookingServiceActivity,
    private val dialog: Dialog,
    private val data: ArrayList<RouteBooking>,
    layout: Int,
    holder: Class<BookingServiceActivity.ViewHolderImpl>
) : RecyclerAdapter<BookingServiceActivity.ViewHolderImpl>(data, layout, holder) {

    override fun onBindViewHolder(holder: BookingServiceActivity.ViewHolderImpl, position: Int) {
        val route = data[position]
        holder.lblRoute.text = route.route
        holder.lblStop.text = route.stop
        holder.lblTime.text = route.time

        holder.view.setOnClickListener {
            activity.indexRouteSelection = holder.adapterPosition
            activity.txtRouteChangeRouteSbt.text = "${route.route} - ${route.stop}"
            activity.showMessageRoutes(route.idRoute)
            // Only school 28 picks one child at a time, which getWeekdaysAssignments needs.
            if (BuildConfig.idSchool == 28) {
                activity.getWeekdaysAssignments()
            }
            dialog.dismiss()
        }
    }
}
