package com.obvaria.sbt_integration.model

import com.obvaria.sbt_integration.ui.sbt.model.StudentDays

/** The answer to inserted bookings: the days of the students whose bookings were not stored. */
data class ResponseBooking(val daysCalendar: ArrayList<StudentDays>?)
