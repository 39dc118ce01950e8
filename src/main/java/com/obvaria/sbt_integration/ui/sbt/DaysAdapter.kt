/*
 * Lists one date string per row: RecyclerAdapter gets daysList, the row layout and the holder
 * class, and onBindViewHolder writes the string at each position into the holder's lblDate.
 */
package com.obvaria.sbt_integration.ui.sbt

import android.content.Context
import com.obvaria.sbt_integration.ui.sbt.model.StudentDays
import es.alesagal.recycleradapter.RecyclerAdapter

/** One row a day in the popup for a student's bookings that could not be stored. */
class DaysAdapter(
    context: Context,
    studentDays: StudentDays,
    private val daysList: ArrayList<String>,
    layout: Int,
    holder: Class<BookingServiceActivity.ViewHolderImplDays>
) : RecyclerAdapter<BookingServiceActivity.ViewHolderImplDays>(daysList, layout, holder) {

    override fun onBindViewHolder(holder: BookingServiceActivity.ViewHolderImplDays, position: Int) {
        holder.lblDate.text = daysList[position]
    }
}
