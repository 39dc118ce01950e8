package com.obvaria.sbt_integration.ui.sbt.model

/** The price of a booking as the server works it out. */
data class Booking(val currency: String?, val currencySymbol: String?)
